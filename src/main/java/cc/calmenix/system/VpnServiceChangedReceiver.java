/*
 * Passes the "FIREWALL_VPN_SERVICE_CHANGE" broadcast on to a Refreshable by calling refresh;
 * register subscribes it through the given Activity for that one action.
 */
package cc.calmenix.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class VpnServiceChangedReceiver extends BroadcastReceiver {
    private Refreshable listener;

    public VpnServiceChangedReceiver(Refreshable monitor) {
    	listener = monitor;
    }

    public final void register(Activity context)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("FIREWALL_VPN_SERVICE_CHANGE");
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("FIREWALL_VPN_SERVICE_CHANGE")) {
        	// listener must be non-null, since refresh is called without a check.
        	listener.refresh();
        }
    }
}
