/*
 * Runs at the end of a swipe animation to move the front view to its final place. It measures the
 * rear view's natural width. It shifts the front view right by that width when the swipe view was
 * inactive, or back to x = 0 when it was active. It then flips the active flag.
 */
package cc.calmenix.custom_control;

import android.view.animation.Animation;

import cc.calmenix.util.DebugLog;

final class SwipeAnimationListener implements Animation.AnimationListener {
    private SwipeView swipeView;

    SwipeAnimationListener(SwipeView swipeView) {
        this.swipeView = swipeView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The animation is cleared first so its transform does not add to the new layout position.
        this.swipeView.getSwipeView().clearAnimation();
        // measure(0, 0) passes UNSPECIFIED specs, giving the rear view's natural width whatever
        // its current layout.
        this.swipeView.getRearView().measure(0, 0);
        int menuWidth = this.swipeView.getRearView().getMeasuredWidth();
        new StringBuilder("active:").append(this.swipeView.active).append(",right:")
                .append(this.swipeView.getSwipeView().getRight()).append(",Menu:").append(menuWidth);
        DebugLog.info();
        if (!this.swipeView.active) {
            // Opening shifts both edges right. With left 0, right 480 and a menu width of 120, the
            // view moves to 120..600.
            this.swipeView.getSwipeView().layout(menuWidth,
                    this.swipeView.getSwipeView().getTop(),
                    this.swipeView.getSwipeView().getRight() + menuWidth,
                    this.swipeView.getSwipeView().getBottom());
        } else {
            // Closing sets left to 0 and takes the menu width off the right edge, so 120..600
            // returns to 0..480.
            this.swipeView.getSwipeView().layout(0,
                    this.swipeView.getSwipeView().getTop(),
                    this.swipeView.getSwipeView().getRight() - menuWidth,
                    this.swipeView.getSwipeView().getBottom());
        }
        // The flag flips after the layout, so each branch tests the state from before this
        // animation.
        this.swipeView.active = !this.swipeView.active;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) { }

    @Override
    public final void onAnimationStart(Animation animation) { }
}
