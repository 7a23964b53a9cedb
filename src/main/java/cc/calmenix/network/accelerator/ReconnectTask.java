/*
 * Timer task for a one-off reconnect after reconnectDelay. If reconnection is enabled and the
 * remote connection is down, it hands off to the counted monitor loop when there is no network.
 * When the network is up and acceleration is not running, it starts an accelerator reconnect
 * instead.
 */
package cc.calmenix.network.accelerator;

import java.util.TimerTask;

import cc.calmenix.android_firewall.R;
import cc.calmenix.network.action.ScreenUnlockIdleAction;
import cc.calmenix.network.action.ShowToastAction;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.connector.RemoteConnectionService;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.DebugLog;

final class ReconnectTask extends TimerTask {
    private ConnectionMonitor owner;

    ReconnectTask(ConnectionMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public final void run() {
        DebugLog.logTask();
        // Unlike CountdownTask it reads no retry count, so each scheduled run acts once.
        if (AppPrefs.isAccRec(owner.appContext) && !RemoteConnectionService.isConnected()) {
            if (!NetworkStatus.isNetworkConnected(owner.appContext)) {
                owner.scheduleMonitor(true);
            } else if (!FireWallProxy.isAccelerating()) {
                // Same split as CountdownTask: a running firewall gets the VPN granted flag and
                // notifyScreenLock, and otherwise a screen-unlock-idle action is sent.
                if (FireWallProxy.isRunning()) {
                    if (!FireWallProxy.isAccelerating()) {
                        ShowToastAction.sendShowToast(owner.appContext, R.string.reconnection_connecting);
                        FireWallProxy.setVpnGranted(Boolean.TRUE);
                        FireWallProxy.notifyScreenLock(owner.appContext);
                    }
                } else {
                    ShowToastAction.sendShowToast(owner.appContext, R.string.reconnection_connecting);
                    ScreenUnlockIdleAction.sendScreenUnlockIdle(owner.appContext);
                }
            }
        }
    }
}
