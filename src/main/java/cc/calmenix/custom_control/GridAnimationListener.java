/*
 * Animation listener that hides the grid's app-name text once an animation ends; start and repeat
 * are ignored. GONE means the text stops taking layout space as well as being invisible.
 */
package cc.calmenix.custom_control;

import android.view.View;
import android.view.animation.Animation;

final class GridAnimationListener implements Animation.AnimationListener {
    
    private BorderedGridView gridView;
    
    GridAnimationListener(BorderedGridView view) {
        gridView = view;
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
        
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
        
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
        gridView.appNameText.setVisibility(View.GONE);
    }
}
