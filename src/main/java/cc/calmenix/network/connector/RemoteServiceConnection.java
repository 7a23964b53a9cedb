/*
 * Binding callbacks for RemoteConnectionService: on connect it marks the service as bound, wraps
 * the binder in a Messenger, hands that to the service's accelerator and, only if connectionStatus
 * is set, posts event 4097, or 4098 when expectMode is 2, then clears the pending-connect flag. On
 * disconnect it clears the bound flag and posts event 4102 when an accelerator exists.
 */
package cc.calmenix.network.connector;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import cc.calmenix.util.DebugLog;

final class RemoteServiceConnection implements ServiceConnection {
    private RemoteConnectionService service;

    private RemoteServiceConnection(RemoteConnectionService service) {
        this.service = service;
    }

    RemoteServiceConnection(RemoteConnectionService service, byte marker) {
        this(service);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        DebugLog.logVerbose();

        service.appMonitor = true;
        service.messenger = new Messenger(binder);
        service.accelerator.setMessenger(service.messenger);

        int msg = 4097;

        if (service.expectMode == 2) {
            msg = 4098;
        }

        if (service.connectionStatus) {
            service.accelerator.postEvent(msg);
            RemoteConnectionService.setPendingConnect(service, false);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        DebugLog.logVerbose();

        service.appMonitor = false;

        if (service.accelerator != null) {
            service.accelerator.postEvent(4102);
        }
    }
}
