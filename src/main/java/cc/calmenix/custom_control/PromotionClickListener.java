/*
 * Click handler that hides the PromotionNotify's container view on any click, taking it out of the
 * layout.
 */
package cc.calmenix.custom_control;

import android.view.View;

final class PromotionClickListener implements View.OnClickListener {
    
    private PromotionNotify view;
    
    PromotionClickListener(PromotionNotify container) {
        this.view = container;
    }
    
    @Override
    public final void onClick(View v) {
        view.container.setVisibility(View.GONE);
    }
}
