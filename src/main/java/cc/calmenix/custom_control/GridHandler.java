/*
 * Handler for the grid's timed refresh: message code 1 hides the app name and then shows the tip,
 * on the thread whose looper the handler is bound to; other codes are ignored.
 */
package cc.calmenix.custom_control;

import android.os.Handler;
import android.os.Message;

final class GridHandler extends Handler {
    
    private BorderedGridView gridView;
    
    GridHandler(BorderedGridView view) {
        gridView = view;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            gridView.hideAppName();
            gridView.showTip();
            break;
        default:
            break;
        }
    }
    
}
