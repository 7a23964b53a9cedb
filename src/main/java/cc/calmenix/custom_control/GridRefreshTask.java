/*
 * Timer task that sends message code 1 to the grid's uiHandler, moving the work off the Timer
 * thread onto the handler's thread.
 */
package cc.calmenix.custom_control;

import android.os.Message;

import java.util.TimerTask;

final class GridRefreshTask extends TimerTask {
    
    private BorderedGridView gridView;
    
    GridRefreshTask(BorderedGridView view) {
        gridView = view;
    }
    
    @Override
    public final void run() {
        Message msg = gridView.uiHandler.obtainMessage(1);
        gridView.uiHandler.sendMessage(msg);
    }
}
