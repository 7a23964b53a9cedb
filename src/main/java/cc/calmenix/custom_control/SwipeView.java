/*
 * FrameLayout whose click slides its menu view sideways by the menu's own width over 300 ms:
 * rightward when active is false, leftward when it is true. The menu and active fields are
 * package-private and assigned from outside. onClick leaves active unchanged and hands the end of
 * the animation to SwipeAnimationListener. setMenuOnClickListener routes clicks on the menu and
 * its direct children to one listener.
 */
package cc.calmenix.custom_control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import cc.calmenix.util.DebugLog;

public class SwipeView extends FrameLayout implements View.OnClickListener {
    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        
    }
    
    /**
     * Must be assigned before onClick or setMenuOnClickListener is called; both dereference it.
     */
    View menu;
    boolean active;

    // The sliding view and the one whose width sets the slide: both are the menu.
    View getSwipeView() {
        return menu;
    }

    View getRearView() {
        return menu;
    }
    
    @Override
    public void onClick(View v) {
        TranslateAnimation animation;
        // A 0 spec is UNSPECIFIED, so the measured width is the menu's natural width, which
        // becomes the slide distance.
        menu.measure(0, 0);
        int MenuWidth = menu.getMeasuredWidth();
        
        new StringBuilder("active:").append(active).append(",right:").append(menu.getRight()).append(",MenuWidth:")
                .append(MenuWidth);
        DebugLog.traceSwipe();
        if (!active) {
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, MenuWidth, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
        }
        else {
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -MenuWidth, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
        }
        animation.setDuration(300);
        animation.setAnimationListener(new SwipeAnimationListener(this));
        menu.startAnimation(animation);
        
        
    }
    
    public void setMenuOnClickListener(OnClickListener listener) {
        menu.setOnClickListener(listener);
        // The menu must be a ViewGroup for this cast; only direct children get the listener, not
        // deeper descendants.
        int children = ((ViewGroup) menu).getChildCount();
        for (int i = 0; i < children; i++) {
            ((ViewGroup) menu).getChildAt(i).setOnClickListener(listener);
        }
    }
    
}
