/*
 * Toggles FAQCSActivity between its two modes. Going to online mode only sets mode 2 and asks the
 * chat adapter to sync, while going back to the FAQ redraws at once through updateView.
 */
package cc.calmenix.ui.cs;

import android.view.View;

final class ModeSwitchClickListener implements View.OnClickListener {
    private FAQCSActivity activity;

    ModeSwitchClickListener(FAQCSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any mode other than 1 or 2 leaves the screen as it is.
        switch (this.activity.mode) {
            case 1: {
                this.activity.mode = 2;
                this.activity.onlineAdapter.syncFromServer();
                break;
            }
            case 2: {
                this.activity.mode = 1;
                this.activity.updateView();
                break;
            }
        }
    }
}
