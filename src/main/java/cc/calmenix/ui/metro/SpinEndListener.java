/*
 * When a spin animation ends, picks how the flip view settles by comparing the owner's rotationY
 * with maxRotation, then posts a SpinStartTask that turns the view to 360, -360 or back to 0.
 */
package cc.calmenix.ui.metro;

import android.view.animation.Animation;

final class SpinEndListener implements Animation.AnimationListener {
    private FlipGestureListener owner;
    private final int index;

    SpinEndListener(FlipGestureListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    SpinEndListener(FlipGestureListener owner, int index, byte ignored) {
        this(owner, index);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Past the positive threshold the view completes a full turn. With maxRotation 90, a
        // rotationY of 100 is below 180, so it becomes 280 and the spin runs from 280 to 360; a
        // rotationY of 200 spins from 200 to 360.
        if (owner.rotationY >= owner.maxRotation) {
            if (owner.rotationY < 180) {
                owner.rotationY = owner.rotationY + 180;
            }
            // Posting puts the next animation on the view's message queue, so it starts after this
            // callback has returned.
            owner.flipView.post(new SpinStartTask(owner, index, owner.rotationY, 360, true));
        } else if (owner.rotationY <= -owner.maxRotation) {
            if (owner.rotationY > -180) {
                owner.rotationY = owner.rotationY - 180;
            }
            owner.flipView.post(new SpinStartTask(owner, index, owner.rotationY, -360, true));
        } else if (owner.rotationY > -owner.maxRotation && owner.rotationY < owner.maxRotation) {
            owner.flipView.post(new SpinStartTask(owner, index, owner.rotationY, 0, false));
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
