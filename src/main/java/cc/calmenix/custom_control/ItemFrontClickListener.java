/*
 * Attached by enableFrontClick to an opened row's front view. A click slides the front back over
 * 200 ms, marks no row as open, and then removes this listener and makes the view unclickable.
 */
package cc.calmenix.custom_control;

import android.view.View;

import cc.calmenix.util.DebugLog;

final class ItemFrontClickListener implements View.OnClickListener {
    private SwipeTouchListener listener;
    private View itemView;

    ItemFrontClickListener(SwipeTouchListener swipeTouchListener, View view) {
        listener = swipeTouchListener;
        itemView = view;
    }

    @Override
    public final void onClick(View paramView) {
        StringBuilder sBuilder0 = new StringBuilder().append("[front]View:").append(paramView).append(",").append("Last:").append(listener.openPosition);
        DebugLog.logDebug();
        SwipeTouchListener.animateFront(listener, listener.frontView, true, 200);
        listener.openPosition = -1;
        // This removes this listener from the view, so the next click on the front no longer
        // reaches it.
        SwipeTouchListener.disableFrontClick(listener, itemView);
    }
}
