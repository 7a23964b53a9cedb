/*
 * Restores the ShareActivity banner's back image, then finishes the activity; the order of the two
 * calls is fixed.
 */
package cc.calmenix.ui.share;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    private ShareActivity activity;

    FinishClickListener(ShareActivity shareActivity) {
        activity = shareActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.banner.setBackImg();
        activity.finish();
    }

}
