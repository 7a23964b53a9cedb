/*
 * An animator listener that does nothing when an animation ends. It only keeps a reference to the
 * touch listener it was given.
 */
package cc.calmenix.custom_control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SwipeNoopListener extends AnimatorListenerAdapter {
    private SwipeTouchListener touchListener;

    SwipeNoopListener(SwipeTouchListener touchListener) {
        super();
        this.touchListener = touchListener;
    }

    @Override
    public final void onAnimationEnd(Animator animator) { }
}
