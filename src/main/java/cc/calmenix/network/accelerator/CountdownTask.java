/*
 * Timer task for the counted retry loop. While retries remain and the remote connection is down,
 * it either waits again for the network or starts an accelerator reconnect.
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

final class CountdownTask extends TimerTask {
    private ConnectionMonitor owner;

    CountdownTask(ConnectionMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public final void run() {
        DebugLog.logTask();
        // At zero the task does nothing, so the loop stops after three runs unless resetRetries is
        // called. The count drops before any other check, so a run that only reschedules still
        // uses up a retry.
        if (owner.retryCount == 0) {
            return;
        }
        owner.retryCount--;
        if (AppPrefs.isAccRec(owner.appContext) && !RemoteConnectionService.isConnected()) {
            if (!NetworkStatus.isNetworkConnected(owner.appContext)) {
                // With no network yet, another countdown is scheduled instead of connecting now.
                owner.scheduleMonitor(true);
            } else if (!FireWallProxy.isAccelerating()) {
                // If the firewall is running, the VPN is marked as granted and notifyScreenLock is
                // called; otherwise a screen-unlock-idle action is sent. Both paths show the
                // connecting toast.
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
