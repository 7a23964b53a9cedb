/*
 * Timer task that, run on the ConnectorScheduler timer thread, starts the firewall service for its
 * stored uid using the scheduler's context.
 */
package cc.calmenix.network.connector;

import cc.calmenix.network.common.FireWallProxy;

import java.util.TimerTask;

final class ScheduledProxyTask extends TimerTask {
    private ConnectorScheduler scheduler;
    private int uid;

    ScheduledProxyTask(ConnectorScheduler connectorScheduler, int uid) {
        super();
        this.scheduler = connectorScheduler;
        this.uid = uid;
    }

    @Override
    public final void run() {
        FireWallProxy.startFirewallService(scheduler.context, uid);
    }
}
