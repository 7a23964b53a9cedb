/*
 * Sets FAQCSActivity's empty-question hint to GONE once its fade-out ends. Without this, the view
 * would return to full opacity after the AlphaAnimation finishes. The start and repeat callbacks
 * do nothing.
 */
package cc.calmenix.ui.cs;

import android.view.View;
import android.view.animation.Animation;

final class HintAnimationListener implements Animation.AnimationListener {
    private FAQCSActivity activity;

    HintAnimationListener(FAQCSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.activity.emptyHint.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
