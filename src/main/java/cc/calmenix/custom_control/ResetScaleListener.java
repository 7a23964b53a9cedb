/*
 * When an animation ends, puts the target view's scale back to 1 on both axes. The animator must
 * be an ObjectAnimator targeting a View, or the casts throw; the constructor's grid argument is
 * not kept.
 */
package cc.calmenix.custom_control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

final class ResetScaleListener extends AnimatorListenerAdapter {
    
    ResetScaleListener(BorderedGridView gridView) {
    }
    
    @Override
    public final void onAnimationEnd(Animator animation) {
        View view = (View) ((ObjectAnimator) animation).getTarget();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }
    
}
