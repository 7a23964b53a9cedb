/*
 * Runs after the screen-lock delay and calls FireWallProxy.notifyScreenLock only if acceleration
 * is still running when the timer fires, since it may have stopped after the task was scheduled.
 */
package cc.calmenix.network.accelerator;

import java.util.TimerTask;

import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.util.DebugLog;

final class DisconnectTask extends TimerTask {
    private ConnectionMonitor owner;

    DisconnectTask(ConnectionMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public final void run() {
        DebugLog.logTask();
        if (FireWallProxy.isAccelerating()) {
            FireWallProxy.notifyScreenLock(owner.appContext);
        }
    }
}
