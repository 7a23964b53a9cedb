/*
 * Opens the VPN dialog screen whenever its action arrives through the background service, with no
 * extras and no conditions.
 */
package cc.calmenix.network.action;

import android.content.Context;
import android.content.Intent;

import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.ui.ShowErrorActivity;
import cc.calmenix.util.DebugLog;

/**
 * used to show the vpn dialog screen
 */
public final class VpnDialogsNoneAction extends BaseAction {

    public VpnDialogsNoneAction() {
        actionName = "calmenix.intent.action.VpnDialogsNone";
    }

    /**
     * The instance exists only to read the action name for the intent.
     */
    public static void sendVpnDialogsNone(Context context) {
        VpnDialogsNoneAction mode = new VpnDialogsNoneAction();
        new StringBuilder("#2096 send action:").append(mode.actionName);
        DebugLog.debug();
        Intent intent = new Intent(context, BackgroundDaemon.class);
        intent.setAction(mode.actionName);
        context.startService(intent);
    }

    @Override
    public final int handle(Context context, Intent intent) {
        new StringBuilder("#2096 handle action:").append(actionName);
        DebugLog.debug();
        // Shown on every call, with no check of VPN state. The result is 2 like the other
        // handlers.
        ShowErrorActivity.showVpnDialog(context);
        return 2;
    }
}
