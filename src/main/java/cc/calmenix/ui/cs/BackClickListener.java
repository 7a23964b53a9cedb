/*
 * Logo click handler that sets the banner's back image and then finishes FAQCSActivity.
 */
package cc.calmenix.ui.cs;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private FAQCSActivity activity;

    BackClickListener(FAQCSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.banner.setBackImg();
        this.activity.finish();
    }
}
