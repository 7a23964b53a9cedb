/*
 * A WebView that pauses when its window becomes GONE and resumes when it becomes VISIBLE. It calls
 * onPause or onResume by reflection and also pauses or resumes timers. It records the paused state
 * so it destroys itself when detached while paused.
 */
package cc.calmenix.custom_control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;

public class StopableWebView extends WebView {
    private boolean paused = false;

    public StopableWebView(Context context) {
        super(context);
    }

    public StopableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        // destroy runs only when the last handled visibility was GONE. A view detached while
        // visible is not destroyed here.
        if (paused) {
            destroy();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE) {
            try {
                // Looked up by reflection, so a platform without the method only raises
                // NoSuchMethodException, which is ignored.
                WebView.class.getMethod("onPause").invoke(this);
            } catch (NoSuchMethodException e) {
                // method not available, ignored
            } catch (InvocationTargetException e) {
                // ignored
            } catch (IllegalAccessException e) {
                // ignored
            }
            // pauseTimers acts on all WebViews in the process, not just this one.
            this.pauseTimers();
            paused = true;
        } else if(visibility == View.VISIBLE) {
            try {
                WebView.class.getMethod("onResume").invoke(this);
            } catch (NoSuchMethodException e) {
                // method not available, ignored
            } catch (InvocationTargetException e) {
                // ignored
            } catch (IllegalAccessException e) {
                // ignored
            }
            this.resumeTimers();
            paused = false;
        }

    }
}
