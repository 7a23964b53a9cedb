// Stand-in for a renamed animation library (com.animation.core): the animation a callback is told about.
package com.animation.core;

import android.view.ViewPropertyAnimator;

public class AnimatorSource {
    private final ViewPropertyAnimator animator;

    public AnimatorSource(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    public void cancel() {
        animator.cancel();
    }
}
