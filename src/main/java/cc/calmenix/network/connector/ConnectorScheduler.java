/*
 * Process-wide singleton holding one Timer; schedule queues a ScheduledProxyTask that starts the
 * firewall service for a uid 800 ms later. getInstance keeps the context from its first call, and
 * Timer runs the queued tasks one at a time on its own thread.
 */
package cc.calmenix.network.connector;

import android.content.Context;

import java.util.Timer;

public final class ConnectorScheduler {
    Context context;
    private Timer timer;

    private ConnectorScheduler(Context context) {
        this.context = context;
        this.timer = new Timer();
    }

    private static ConnectorScheduler instance = null;

    public synchronized static ConnectorScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectorScheduler(context);
        }
        return instance;
    }

    public final void schedule(int uid) {
        ScheduledProxyTask proxyTask = new ScheduledProxyTask(this, uid);
        timer.schedule(proxyTask, 800L);
    }
}
