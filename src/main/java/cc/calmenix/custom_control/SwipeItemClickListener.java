/*
 * Handles an item click on the swipe list. It closes any other row recorded as open and records
 * the clicked row as open. It then locates the clicked row's views through the owner's id fields
 * and hands them to the owner's open, close and show steps.
 */
package cc.calmenix.custom_control;

import android.view.View;
import android.widget.AdapterView;

import cc.calmenix.util.DebugLog;

final class SwipeItemClickListener implements AdapterView.OnItemClickListener {
    private SwipeTouchListener touchListener;

    SwipeItemClickListener(SwipeTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new StringBuilder("position:").append(position).append(", id:").append(id)
                .append(",last:").append(touchListener.openPosition);
        DebugLog.debug();
        // A previously opened row is closed only if it differs from the clicked one. Clicking the
        // open row again runs just the opening steps below.
        if (touchListener.openPosition != -1 &&
                touchListener.openPosition != position) {
            new StringBuilder("[ACTION_UP]last:").append(touchListener.openPosition);
            DebugLog.debug();
            // A list child index is the adapter position minus the first visible position. The
            // owner's position field is the id passed to findViewById.
            View lastView = touchListener.listView.
                    getChildAt(touchListener.openPosition -
                    touchListener.listView.getFirstVisiblePosition()).
                    findViewById(touchListener.position);
            touchListener.closeOpenedView(lastView, true, 200);
            touchListener.hideOpenSheet(lastView);
        }

        // The clicked row becomes the open one before its views are looked up.
        touchListener.openPosition = position;
        View parentView = touchListener.listView.getChildAt(position -
                touchListener.listView.getFirstVisiblePosition());
        // The front view is stored on the owner and also passed to the two calls below.
        touchListener.frontView = parentView.findViewById(touchListener.position);
        touchListener.openSheet(parentView.findViewById(touchListener.slot),
                parentView.findViewById(touchListener.position));
        touchListener.closeOpenedView(touchListener.frontView, false, 500);
        touchListener.showOpenedRearView(touchListener.frontView);
    }
}
