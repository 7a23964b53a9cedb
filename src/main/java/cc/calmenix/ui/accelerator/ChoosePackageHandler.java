/*
 * Forwards messages whose what is 1 to the owning ChoosePackageActivity, which restores the front
 * side for the position in arg1. Every other message is ignored.
 */
package cc.calmenix.ui.accelerator;

import android.os.Handler;
import android.os.Message;

final class ChoosePackageHandler extends Handler {
    private ChoosePackageActivity activity;

    ChoosePackageHandler(ChoosePackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case (1): {
                // This is skipped while the activity is finishing, so no view work runs on a
                // closing screen.
                if (!activity.isFinishing())
                    ChoosePackageActivity.restoreFrontSide(activity, msg.arg1);
                break;
            }
            default: {
                break;
            }
        }
    }
}
