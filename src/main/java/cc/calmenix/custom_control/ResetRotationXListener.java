/*
 * When an animation ends, puts the target view's X-axis rotation back to 0. The animator must be
 * an ObjectAnimator targeting a View, or the casts throw; the constructor's grid argument is not
 * kept.
 */
package cc.calmenix.custom_control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

final class ResetRotationXListener extends AnimatorListenerAdapter {
    
    ResetRotationXListener(BorderedGridView gridView) {
    }
    
    @Override
    public final void onAnimationEnd(Animator animation) {
        View view = (View) ((ObjectAnimator) animation).getTarget();
        view.setRotationX(0.0f);
    }
    
}
