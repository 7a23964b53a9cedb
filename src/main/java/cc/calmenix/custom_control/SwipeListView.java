/*
 * A ListView whose rows carry front and back views given by XML attributes. One SwipeTouchListener
 * is shared by the touch, item-click and scroll listeners. Swipe actions reach the registered
 * ScrollChangedListener through notifySwipe. Because the platform scroll listener slot is taken,
 * callers set their own through setOnScroll, and SwipeScrollListener forwards to it. Setting an
 * adapter resets the open row and registers a data observer.
 */
package cc.calmenix.custom_control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cc.calmenix.android_firewall.StyleableIds;
import cc.calmenix.util.DebugLog;

public class SwipeListView extends ListView {
    private ScrollChangedListener actionListener;
    private int frontViewId, backViewId;
    private AbsListView.OnScrollListener scrollListener = null;
    SwipeTouchListener touchListener;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray styled = getContext().obtainStyledAttributes(attrs,
                    StyleableIds.attrsE);
            frontViewId  = styled.getResourceId(0, 0);
            backViewId = styled.getResourceId(1, 0);
            styled.recycle();
        }

        // Both ids are required. A missing attribute, or a null AttributeSet, leaves them at 0 and
        // throws.
        if (frontViewId == 0 || backViewId == 0) {
            throw new RuntimeException("Please set front and back view");
        }
        // The listener is created here so all three listeners share the same open-row state.
        touchListener = new SwipeTouchListener(this, frontViewId, backViewId);
        setOnTouchListener(touchListener);
        setOnItemClickListener(new SwipeItemClickListener(touchListener));
        setOnScrollListener(new SwipeScrollListener(touchListener));
    }

    /**
     * Returns the listener set with setOnScroll. SwipeScrollListener reads it to forward scroll
     * events.
     */
    public final AbsListView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    protected final void notifySwipe(int position, int slot) {
        DebugLog.trace();
        // Calls with no listener set, or with position -1 for no row, are ignored.
        if (actionListener != null && position != -1) {
            actionListener.onScrollChanged(position, slot);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Positions from an earlier adapter are meaningless, so the open position is reset.
        touchListener.resetOpenPosition();
        adapter.registerDataSetObserver(new ListDataObserver(this));
    }

    /**
     * Despite the name, this takes the ScrollChangedListener that notifySwipe calls with position
     * and slot.
     */
    public void setOnClickListener(ScrollChangedListener listener) {
        actionListener = listener;
    }

    public void setOnScroll(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Both this and the next method only pass the value on to the touch listener.
     */
    public void setPullRefresh(boolean enable) {
        touchListener.setSwipeEnabled(enable);
    }

    public void setPullToRefreshListener(android.support.v7.app.a_2 callback) {
        touchListener.setCallback(callback);
    }
}
