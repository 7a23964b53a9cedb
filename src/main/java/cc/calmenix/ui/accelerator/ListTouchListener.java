/*
 * Sends every touch on the list to the activity's gesture detector and returns true. The event
 * therefore counts as consumed, and the view's own touch handling does not run.
 */
package cc.calmenix.ui.accelerator;

import android.view.MotionEvent;
import android.view.View;

final class ListTouchListener implements View.OnTouchListener {
    private ChoosePackageActivity activity;

    ListTouchListener(ChoosePackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        return true;
    }
}
