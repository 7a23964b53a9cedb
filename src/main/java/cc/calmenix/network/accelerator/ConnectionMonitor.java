/*
 * Schedules the delayed reconnect, retry and screen-lock disconnect work for the accelerator on
 * one shared Timer thread. A single instance holds three delays in milliseconds, set from seconds,
 * stored through AppPrefs and read back by loadSettings. Each schedule method first cancels the
 * pending task, so at most one CountdownTask, ReconnectTask or DisconnectTask waits at a time. The
 * tasks call back into the monitor through its package fields, and retryCount limits how many
 * CountdownTask runs act before resetRetries is called.
 */
package cc.calmenix.network.accelerator;

import android.content.Context;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectionMonitor {
    /**
     * Guards the three delay fields; the scheduling methods use the instance monitor instead.
     */
    private final Object lock = new Object();
    Context appContext;
    /**
     * CountdownTask decrements this; the starting value of 3 lets three countdown runs act before
     * resetRetries restores it.
     */
    long retryCount = 3L;
    private long screenLockDelay = 0;
    private long reconnectDelay = 0;
    private long monitorInterval = 0;
    private Timer timer;
    private TimerTask pendingTask = null;

    private static ConnectionMonitor instance = null;

    private ConnectionMonitor(Context context) {
        appContext = context.getApplicationContext();
        // A single timer thread runs every task in order, so no two tasks from this monitor
        // overlap.
        timer = new Timer("mon");
    }

    public static synchronized ConnectionMonitor getInstance(Context context) {
        if (instance == null)
            instance = new ConnectionMonitor(context);
        return instance;
    }

    private void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    public final void resetRetries() {
        DebugLog.logDebug();
        retryCount = 3L;
    }

    /**
     * Seconds are multiplied by 1000L so the product is a long; 30 becomes 30000 ms.
     */
    public final void setScreenLockDelay(int screenLockDelay) {
        synchronized (lock) {
            this.screenLockDelay = screenLockDelay * 1000L;
        }
        AppPrefs.setAccRecTime(appContext, this.screenLockDelay);
    }

    public final synchronized void scheduleMonitor(boolean resetCancel) {
        cancelPendingTask();
        // Schedules only when AppPrefs.isAccRec is true, the DAO from getGDao holds at least one
        // row, and either resetCancel is true or no acceleration is running. CountdownTask and
        // ReconnectTask pass true, which skips the acceleration check.
        if (AppPrefs.isAccRec(appContext) && (resetCancel || !FireWallProxy.isAccelerating()) && DaoManager.getInstance(this.appContext).getGDao().count() != 0) {
            // A zero interval turns the monitor off; the test also keeps negative delays away from
            // Timer.schedule, which rejects them.
            if (monitorInterval > 0) {
                DebugLog.logDebug();
                // A new task is made each time, because a cancelled TimerTask cannot be scheduled
                // again.
                pendingTask = new CountdownTask(this);
                timer.schedule(pendingTask, monitorInterval);
            }
        }
    }

    public final synchronized void stop() {
        cancelPendingTask();
    }

    public final void setReconnectDelay(int reconnectDelay) {
        synchronized (lock) {
            this.reconnectDelay = reconnectDelay * 1000L;
        }
        AppPrefs.setAccRecOther(appContext, this.reconnectDelay);
    }

    public final synchronized void scheduleScreenLockDisconnect() {
        cancelPendingTask();
        // The disconnect is scheduled only when isLaunchV7 and isDisOnLock are set and
        // acceleration is running; any other case is only logged.
        if (!AppPrefs.isLaunchV7(appContext)) {
            DebugLog.logDebug();
        } else if (!AppPrefs.isDisOnLock(appContext)) {
            DebugLog.logDebug();
        } else if (!FireWallProxy.isAccelerating()) {
            DebugLog.logDebug();
        } else {
            new StringBuilder("Screen lock with lock disconnect time:").append(screenLockDelay);
            DebugLog.logDebug();
            if (screenLockDelay > 0) {
                DebugLog.logDebug();
                pendingTask = new DisconnectTask(this);
                timer.schedule(pendingTask, screenLockDelay);
            }
        }
    }

    public final void setMonitorInterval(int monitorInterval) {
        synchronized (lock) {
            this.monitorInterval = monitorInterval * 1000L;
        }
        AppPrefs.setAccRecRetry(appContext, this.monitorInterval);
    }

    public final synchronized void scheduleReconnect() {
        cancelPendingTask();
        if (AppPrefs.isLaunchV7(appContext)) {
            if (!AppPrefs.isAccRec(appContext)) {
                DebugLog.logDebug();
            } else if (reconnectDelay > 0) {
                DebugLog.logDebug();
                pendingTask = new ReconnectTask(this);
                timer.schedule(pendingTask, reconnectDelay);
            }
        }
    }

    public final void saveSettings() {
        synchronized (lock) {
            AppPrefs.setAccRecTime(appContext, screenLockDelay);
            AppPrefs.setAccRecOther(appContext, reconnectDelay);
            AppPrefs.setAccRecRetry(appContext, monitorInterval);
        }
    }

    /**
     * Fills in only the delays that are still zero, so values set during this run are not
     * overwritten by stored ones.
     */
    public final void loadSettings() {
        synchronized (lock) {
            if (this.screenLockDelay == 0) {
                this.screenLockDelay = AppPrefs.getAccRecTime(appContext);
            }
            if (this.reconnectDelay == 0) {
                this.reconnectDelay = AppPrefs.getAccRecOther(appContext);
            }
            if (this.monitorInterval == 0) {
                this.monitorInterval = AppPrefs.getAccRecRetry(appContext);
            }
        }
    }
}
