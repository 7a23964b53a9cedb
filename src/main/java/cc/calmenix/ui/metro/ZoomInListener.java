/*
 * Second step after SpinStartTask's rotation: when that animation ends, starts a 300 ms
 * decelerating CircleRotateAnimation on the flip view, from 0 to 0 with its last flag set to true,
 * and keeps its end state.
 */
package cc.calmenix.ui.metro;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import cc.calmenix.custom_control.CircleRotateAnimation;

final class ZoomInListener implements Animation.AnimationListener {
    private FlipGestureListener owner;

    private ZoomInListener(FlipGestureListener owner) {
        this.owner = owner;
    }

    ZoomInListener(FlipGestureListener owner, byte ignored) {
        this(owner);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The pivot is recomputed from the view's size at the moment the rotation ends, so it
        // stays centered even if the view was resized meanwhile.
        float pivotX = owner.flipView.getWidth() / 2.0f;
        float pivotY = owner.flipView.getHeight() / 2.0f;
        CircleRotateAnimation scaleAnimation = new CircleRotateAnimation(0f, 0f,
                pivotX, pivotY, 0.0f, true);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        owner.flipView.startAnimation(scaleAnimation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
