/*
 * Decides what to do after a screen unlock by checking conditions in order and acting on the first
 * that settles it. Nothing happens if the preference check fails, the remote connection is up, or
 * there is no network. When the firewall proxy's state flag is set, it either leaves an
 * acceleration in progress alone or marks the VPN as granted and notifies the proxy. With the flag
 * clear, it launches the service activity with 2.
 */
package cc.calmenix.network.action;

import android.content.Context;
import android.content.Intent;

import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.connector.RemoteConnectionService;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.network.core.ServiceActivity;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.DebugLog;

/**
 * used to start vpn service if screen state change from
 * lock to unlock, and if related conditions are met.
 */
public final class ScreenUnlockIdleAction extends BaseAction {

    public ScreenUnlockIdleAction() {
        actionName = "calmenix.intent.action.screenUnlockIdle";
    }

    public static void sendScreenUnlockIdle(Context context) {
        ScreenUnlockIdleAction mode = new ScreenUnlockIdleAction();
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
        if (!AppPrefs.isAccRec(context)) {
            // vpn not start
            DebugLog.debug();
        } else if (RemoteConnectionService.isConnected()) {
            // vpn working
            DebugLog.debug();
        } else if (!NetworkStatus.isNetworkConnected(context)) {
            // data unavailable
            DebugLog.debug();
        } else if (FireWallProxy.getStateFlag()) {
            if (FireWallProxy.isAccelerating()) {
                // vpn connecting
                DebugLog.debug();
            } else {
                // The grant flag is set before `notifyScreenLock` runs.
                FireWallProxy.setVpnGranted(Boolean.TRUE);
                FireWallProxy.notifyScreenLock(context);
            }
        } else {
            ServiceActivity.launch(context, 2);
        }
        return 2;
    }
}
