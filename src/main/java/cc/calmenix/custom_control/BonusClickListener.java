/*
 * Click handler that dismisses the BonusNotify it was built with, whatever view was clicked.
 */
package cc.calmenix.custom_control;

import android.view.View;

final class BonusClickListener implements View.OnClickListener {
    
    private BonusNotify notifier;
    
    BonusClickListener(BonusNotify notifier) {
        this.notifier = notifier;
    }
    
    @Override
    public final void onClick(View v) {
        notifier.dismiss();
    }
    
}
