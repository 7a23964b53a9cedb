/*
 * Back-button click handler; like the logo handler, it sets the banner's back image before
 * finishing FAQCSActivity.
 */
package cc.calmenix.ui.cs;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private FAQCSActivity activity;

    CloseClickListener(FAQCSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.banner.setBackImg();
        this.activity.finish();
    }
}
