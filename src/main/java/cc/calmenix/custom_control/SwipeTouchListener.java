/*
 * Handles vertical drags and the open and close state for one swipe list row. onTouch records a
 * drag from ACTION_DOWN through ACTION_MOVE while swiping is enabled, setting openRequested and
 * fullSwipeDone. The static helpers slide the front view over the back view and wire the click
 * handlers. openPosition set to -1 means no row is open. Only an ACTION_DOWN with swiping enabled
 * returns true.
 */
package cc.calmenix.custom_control;

import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.DebugLog;

public final class SwipeTouchListener implements View.OnTouchListener {
    private boolean swipeEnabled = false;
    /**
     * Becomes true after a downward step of at least 20 px and false after an upward one. It is
     * reset on each down event.
     */
    private boolean openRequested = false;
    /**
     * Once true, later moves in the same gesture change neither flag.
     */
    private boolean fullSwipeDone = false;
    private float downY;
    private float lastY;
    private VelocityTracker velocityTracker;
    View frontView;
    View backView;
    int position;
    int slot;
    /**
     * -1 means no row is open. The ItemFrontClickListener and ListDataObserver set it back to -1.
     */
    int openPosition;
    boolean isOpen;
    /**
     * Moves build up a drag only while this is 0. Any other value resets downY and lastY on each
     * move.
     */
    int swipePosition = -1;
    private android.support.v7.app.a_2 callback = null;
    SwipeListView listView;

    public SwipeTouchListener(SwipeListView listview, int pos, int slt) {
        new Rect();
        openPosition = -1;
        isOpen = false;
        listView = listview;
        position = pos;
        slot = slt;
    }

    static void disableFrontClick(SwipeTouchListener listener, View view) {
        listener.isOpen = false;
        view.setOnClickListener(null);
        view.setClickable(false);
        view.setFocusable(false);
    }

    /**
     * Gives a back view that is a ViewGroup one handler per command child, and a plain back view a
     * single handler. The handlers receive the openPosition value at bind time, so later changes
     * to the field do not affect them.
     */
    static void bindBackView(SwipeTouchListener listener, View backView, View frontView) {
        listener.backView = backView;
        int openPosition = listener.openPosition;
        if (listener.backView instanceof ViewGroup) {
            int childCount = ((ViewGroup) listener.backView).getChildCount();
            new StringBuilder("child count: ").append(childCount);
            DebugLog.logDebug();
            for (int i = 0; i < childCount; i++) {
                View child = ((ViewGroup) listener.backView).getChildAt(i);
                if (child == null) {
                    new StringBuilder("child ").append(i).append(" is null");
                    DebugLog.logDebug();
                } else {
                    int id = child.getId();
                    // Only the two command views get a handler: 0 for the first, 1 for the second.
                    int command;
                    if (id == R.id.swipe_view_cmd_I) {
                        command = 0;
                    } else {
                        if (id != R.id.swipe_view_cmd_II) {
                            continue;
                        }
                        command = 1;
                    }
                    child.setOnClickListener(new ActionClickListener(listener, openPosition, command, frontView));
                }
            }
        } else {
            backView.setOnClickListener(new SingleActionClickListener(listener, openPosition, frontView));
        }
    }

    /**
     * Closing slides the front back to translation 0. Opening slides it right by backView's right
     * edge, so bindBackView must have set backView first.
     */
    static void animateFront(SwipeTouchListener listener, View view, boolean close, int duration) {
        int translation = !close ? listener.backView.getRight() : 0;
        view.animate().translationX(translation).setDuration(duration).setListener(new SwipeNoopListener(listener));
    }

    /**
     * Makes the front clickable so that a tap closes the row through ItemFrontClickListener.
     */
    static void enableFrontClick(SwipeTouchListener listener, View view) {
        listener.isOpen = true;
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new ItemFrontClickListener(listener, view));
    }

    // The names the click and scroll listeners call.
    final void closeOpenedView(View view, boolean close, int duration) {
        animateFront(this, view, close, duration);
    }

    final void hideOpenSheet(View view) {
        disableFrontClick(this, view);
    }

    final void openSheet(View backView, View frontView) {
        bindBackView(this, backView, frontView);
    }

    final void showOpenedRearView(View view) {
        enableFrontClick(this, view);
    }

    /**
     * Called when adapter data changes, so that no row is treated as open.
     */
    public final void resetOpenPosition() {
        openPosition = -1;
    }

    public final void setCallback(android.support.v7.app.a_2 callback) {
        this.callback = callback;
    }

    public final void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                StringBuilder append = new StringBuilder().append("[DOWN] (").append(event.getRawX()).append(",").append(event.getRawY()).append(")");
                DebugLog.logDebug();
                if (swipeEnabled) {
                    openRequested = false;
                    fullSwipeDone = false;
                    downY = event.getRawY();
                    lastY = downY;
                    // Recycles any tracker left over from an earlier gesture before obtaining a
                    // new one.
                    if (velocityTracker != null)
                        velocityTracker.recycle();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    handled = true;
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                StringBuilder uBuilder = new StringBuilder();
                uBuilder.append("[UP]: (").append(event.getRawX()).append(",").append(event.getRawY()).append("), ").append("First:").append(swipePosition).append(",");
                DebugLog.logDebug();

                // Up events only release the tracker and return false.
                if ((velocityTracker == null) || (!swipeEnabled))
                    break;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_MOVE: {
                StringBuilder mBuilder = new StringBuilder().append("[MOVE] (").append(event.getRawX()).append(",").append(event.getRawY()).append(")");
                DebugLog.logDebug();
                if ((velocityTracker == null) || (!swipeEnabled))
                    break;
                // Unless a full swipe has happened and swipePosition is 0, this resets the
                // reference points, so the steps below see no distance.
                if ((!fullSwipeDone) && (swipePosition != 0)) {
                    downY = event.getRawY();
                    lastY = downY;
                }

                float y = event.getRawY();
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                if ((swipeEnabled) && (!fullSwipeDone)) {
                    // Steps of 20 px toggle openRequested. For example, with a down at 300, a move
                    // to 325 sets it true and moves lastY to 325.
                    if (y - lastY >= 20.0F) {
                        lastY = y;
                        openRequested = true;
                    } else if (lastY - y >= 20.0F) {
                        lastY = y;
                        openRequested = false;
                    }
                    // More than 120 px below the down point completes the swipe; in the same
                    // example, a move to 430 gives 130.
                    if ((y - downY > 120.0F) && (swipePosition == 0)) {
                        openRequested = true;
                        fullSwipeDone = true;
                    }
                }
            }
            break;
            default:
                break;
        }
        return handled;
    }
}
