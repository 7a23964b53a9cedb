/*
 * Restores the ShareActivity banner's back image, then finishes the activity, in that order.
 */
package cc.calmenix.ui.share;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {

    private ShareActivity activity;

    BackButtonListener(ShareActivity shareActivity) {
        activity = shareActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.banner.setBackImg();
        activity.finish();
    }
}
