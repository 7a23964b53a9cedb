package cc.calmenix.custom_control;

import com.animation.core.AnimatorCallback;
import com.animation.core.AnimatorSource;

/**
 * Animator callback whose end handler does nothing.
 */
final class SwipeNoopListener extends AnimatorCallback {
    private SwipeTouchListener touchListener;

    SwipeNoopListener(SwipeTouchListener touchListener) {
        super();
        this.touchListener = touchListener;
    }

    @Override
    public final void onAnimationEnd(AnimatorSource animator) { }
}
