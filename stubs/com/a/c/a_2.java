// Stand-in for an obfuscated view-animation library (com.a.c.a_2, a ViewPropertyAnimator wrapper), done
// with View.animate(): a(View) the animator of a view, a(float) translationX, a(long) duration,
// a(AnimatorCallback) the listener.
package com.a.c;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.animation.core.AnimatorCallback;
import com.animation.core.AnimatorSource;

public final class a_2 {
    private final ViewPropertyAnimator animator;
    private final AnimatorSource source;

    private a_2(View view) {
        animator = view.animate();
        source = new AnimatorSource(animator);
    }

    public static a_2 a(View view) {
        return new a_2(view);
    }

    public a_2 a(float translationX) {
        animator.translationX(translationX);
        return this;
    }

    public a_2 a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public a_2 a(final AnimatorCallback callback) {
        animator.setListener(callback == null ? null : new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                callback.onAnimationStart(source);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onAnimationEnd(source);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                callback.onAnimationCancel(source);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                callback.onAnimationRepeat(source);
            }
        });
        return this;
    }
}
