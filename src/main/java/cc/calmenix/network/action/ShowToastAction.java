/*
 * Shows a long toast of a string resource whose id travels as an int extra through the background
 * service.
 */
package cc.calmenix.network.action;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.util.DebugLog;

/**
 * used to show special string resource Toast
 */
public final class ShowToastAction extends BaseAction {

    public ShowToastAction() {
        actionName = "calmenix.intent.action.ShowToastMessage";
    }

    /**
     * Any int is sent, including 0 or negative values. Checking happens only in `handle`.
     */
    public static void sendShowToast(Context context, int strId) {
        ShowToastAction mode = new ShowToastAction();
        new StringBuilder("#2096 send action:").append(mode.actionName);
        DebugLog.debug();
        Intent intent = new Intent(context, BackgroundDaemon.class);
        intent.setAction(mode.actionName);
        intent.putExtra("strId", strId);
        context.startService(intent);
    }

    @Override
    public final int handle(Context context, Intent intent) {
        new StringBuilder("#2096 handle action:").append(actionName);
        DebugLog.debug();
        final int strId = intent.getIntExtra("strId", 0);
        // A missing extra reads as 0. Only positive ids reach the toast helper, so zero or
        // negative values show nothing.
        if (strId > 0) {
            ToastHelper.makeToast(context, strId, Toast.LENGTH_LONG).show();
        }
        return 2;
    }
}
