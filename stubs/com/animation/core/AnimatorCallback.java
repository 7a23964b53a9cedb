// Stand-in for a renamed animation library (com.animation.core): a listener whose callbacks do nothing
// unless overridden.
package com.animation.core;

public abstract class AnimatorCallback {
    public void onAnimationStart(AnimatorSource animator) {
    }

    public void onAnimationEnd(AnimatorSource animator) {
    }

    public void onAnimationCancel(AnimatorSource animator) {
    }

    public void onAnimationRepeat(AnimatorSource animator) {
    }
}
