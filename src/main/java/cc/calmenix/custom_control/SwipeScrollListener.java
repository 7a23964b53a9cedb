/*
 * Watches the swipe list's scrolling. It forwards scroll events to the listener set with
 * setOnScroll, and onScroll only does so when the first visible item changes. An open row is
 * closed once it reaches the first or last visible slot. It also keeps atTop and atBottom flags
 * with one-item hysteresis.
 */
package cc.calmenix.custom_control;

import android.view.View;
import android.widget.AbsListView;

import cc.calmenix.util.DebugLog;

final class SwipeScrollListener implements AbsListView.OnScrollListener {
    private boolean atTop, atBottom;
    private SwipeTouchListener touchListener;

    SwipeScrollListener(SwipeTouchListener touchListener) {
        this.touchListener = touchListener;
        this.atTop    = false;
        this.atBottom = false;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        new StringBuilder("[onScroll]:").append(firstVisibleItem).append(",").append(totalItemCount);
        DebugLog.debug();
        // Forwarding only happens when the first visible item differs from the stored
        // swipePosition. Repeated callbacks for the same first item are therefore not passed on.
        if (firstVisibleItem != touchListener.swipePosition &&
                touchListener.listView.getScrollListener() != null) {
            touchListener.listView.getScrollListener().onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
        // Updated on every call, whether or not the event was forwarded.
        touchListener.swipePosition = firstVisibleItem;
        // An open row at either edge of the visible range is closed and cleared. For example, with
        // first 5 and 8 visible, rows 5 and 12 qualify.
        if (touchListener.openPosition != -1 && (touchListener.openPosition == firstVisibleItem ||
                touchListener.openPosition == firstVisibleItem + visibleItemCount - 1)) {
            View lastView = touchListener.listView.
                    getChildAt(touchListener.openPosition - firstVisibleItem).
                    findViewById(touchListener.position);
            touchListener.closeOpenedView(lastView, true, 200);
            touchListener.hideOpenSheet(lastView);
            touchListener.openPosition = -1;
        }

        // atTop is set at item 0 and cleared only when the first item is exactly 1. Jumping
        // straight from 0 to a later item keeps it set.
        if (this.atTop) {
            if (firstVisibleItem == 1) {
                this.atTop = false;
            }
        } else {
            if (firstVisibleItem == 0) {
                this.atTop = true;
            }
        }

        if (this.atBottom) {
            // atBottom is set when the visible range reaches the total and cleared only when it is
            // exactly one short. With 20 items, first 10 and 10 visible, it is set. Moving to
            // first 9 clears it.
            if (firstVisibleItem + visibleItemCount == totalItemCount -1) {
                this.atBottom = false;
            }
        } else {
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                this.atBottom = true;
            }
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        new StringBuilder("[StateChange]:").append(scrollState);
        DebugLog.debug();
        // State changes are always forwarded when a listener is set, unlike onScroll.
        if (touchListener.listView.getScrollListener() != null) {
            touchListener.listView.getScrollListener().onScrollStateChanged(view, scrollState);
        }
    }
}
