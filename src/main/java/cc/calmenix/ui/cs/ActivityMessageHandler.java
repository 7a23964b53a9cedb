/*
 * Handler bound to FAQCSActivity: a message whose what is 1 makes the online chat adapter sync
 * from the server. Every message, handled or not, is then passed on to the base Handler.
 */
package cc.calmenix.ui.cs;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler extends Handler {
    private FAQCSActivity activity;

    ActivityMessageHandler(FAQCSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case (1): {
                this.activity.onlineAdapter.syncFromServer();
                break;
            }
        }
        super.handleMessage(msg);
    }
}
