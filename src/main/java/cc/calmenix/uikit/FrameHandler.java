package cc.calmenix.uikit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of UiHandler: message 1000 carries a frame Runnable in obj and runs it.
 */
final class FrameHandler extends Handler {

    FrameHandler(byte marker) {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000 && msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
