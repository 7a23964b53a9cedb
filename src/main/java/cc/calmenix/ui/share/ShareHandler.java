/*
 * Dispatches share events to ShareActivity's static handlers by message code: 1 cancelled, 2
 * launched, 3 failed, 4 succeeded, 5 retry. Each handler receives the activity and message.arg1
 * unchanged. Other codes are dropped. Messages run on the Looper of the thread that built this
 * Handler.
 */
package cc.calmenix.ui.share;

import android.os.Handler;
import android.os.Message;

final class ShareHandler extends Handler {
    private ShareActivity activity;

    ShareHandler(ShareActivity shareActivity) {
        activity = shareActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1:
            ShareActivity.handleCancelled(activity, message.arg1);
            break;

        case 2:
            ShareActivity.handleLaunched(activity, message.arg1);
            break;

        case 3:
            ShareActivity.handleFailed(activity, message.arg1);
            break;

        case 4:
            ShareActivity.handleSucceeded(activity, message.arg1);
            break;

        case 5:
            ShareActivity.handleRetry(activity, message.arg1);
            break;

        default:
            break;
        }
    }

}
