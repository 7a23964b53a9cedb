/*
 * Runnable that plays a 400 ms CircleRotateAnimation about the flip view's center, from the given
 * start angle to the end angle, keeps the end state, and hands off to ZoomInListener when the
 * rotation finishes.
 */
package cc.calmenix.ui.metro;

import cc.calmenix.custom_control.CircleRotateAnimation;

final class SpinStartTask implements Runnable {
    private FlipGestureListener owner;
    private final int startAngle;
    private final int endAngle;

    public SpinStartTask(FlipGestureListener owner, int index, int start,
            int end, boolean isFull) {
        this.owner = owner;
        this.startAngle = start;
        this.endAngle = end;
    }

    @Override
    public final void run() {
        float pivotX = owner.flipView.getWidth() / 2.0f;
        float pivotY = owner.flipView.getHeight() / 2.0f;
        CircleRotateAnimation finalAnimation = new CircleRotateAnimation(this.startAngle, this.endAngle,
                pivotX, pivotY, 0.0f, false);
        finalAnimation.setDuration(400);
        finalAnimation.setFillAfter(true);
        finalAnimation.setAnimationListener(new ZoomInListener(owner, (byte) 0));
        // The owner's angles are zeroed before the animation starts, so the next gesture measures
        // from 0; the animation already holds its own start and end values.
        owner.currentAngle = 0;
        owner.rotationY = 0;
        owner.flipView.startAnimation(finalAnimation);
    }
}
