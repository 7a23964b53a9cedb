/*
 * Sends a Runnable as message code 1000 in obj to one shared static FrameHandler, delivered after
 * 16 ms, about one frame at 60 fps.
 */
package cc.calmenix.uikit;

import android.os.Handler;
import android.os.Message;

public final class UiHandler {

    private static final Handler handler = new FrameHandler((byte)0);

    public static void postFrame(Runnable frame) {
        Message message = new Message();
        message.what = 1000;
        message.obj = frame;
        handler.sendMessageDelayed(message, 16L);
    }

}
