/*
 * Touch handler that, when the finger lifts, hides the grid's tip and restarts its tip timer.
 * Returning true consumes every touch event, so the view's own touch handling and clicks do not
 * run.
 */
package cc.calmenix.custom_control;

import android.view.MotionEvent;
import android.view.View;

import cc.calmenix.util.DebugLog;

final class GridTouchListener implements View.OnTouchListener {
    
    private BorderedGridView gridView;
    
    GridTouchListener(BorderedGridView view) {
        this.gridView = view;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Throws NullPointerException if tipFrame is null, before hideTip runs.
            gridView.tipFrame.getClass();
            DebugLog.traceTouch();
            gridView.hideTip(true);
            gridView.startTipTimer();
        }
        return true;
    }
    
}
