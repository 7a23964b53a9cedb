/*
 * Watches connectivity changes while the VPN is connected and, after a two-second wait, stops the
 * VPN automatically if it is still connected. Each broadcast is logged with its network type,
 * failover flag, reason and extra info, and the stop is posted through a Handler so the receiver
 * returns at once.
 */
package net.dorvodex.android.dorvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;

import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = "CON-REC";

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the receiver, so the
     * delayed stop runs on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (null != action && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            final Connector connector = Connector.getInstance(context);
            // -1 stays when the extra is absent or the platform is below API 17; it matches no
            // case below and is logged as "TYPE_OTHER".
            int extraNetworkType = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                extraNetworkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
            boolean extraIsFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            String extraReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            String extraExtraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);

            // The name is used only in the log message; the decisions below compare the raw int.
            String extraNetworkTypeString;
            switch (extraNetworkType) {
                case ConnectivityManager.TYPE_DUMMY:
                    extraNetworkTypeString = "TYPE_DUMMY";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    extraNetworkTypeString = "TYPE_ETHERNET";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    extraNetworkTypeString = "TYPE_MOBILE";
                    break;
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    extraNetworkTypeString = "TYPE_MOBILE_DUN";
                    break;
                case ConnectivityManager.TYPE_VPN:
                    extraNetworkTypeString = "TYPE_VPN";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    extraNetworkTypeString = "TYPE_WIFI";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    extraNetworkTypeString = "TYPE_WIMAX";
                    break;
                default:
                    extraNetworkTypeString = "TYPE_OTHER";
            }

            DorvodexLogger.debugAndSave(TAG, "onReceive: " + "\n" +
                    "extraNetworkType: " + extraNetworkTypeString + "\n" +
                    "extraIsFailOver: " + extraIsFailOver + "\n" +
                    "extraReason: " + extraReason + "\n" +
                    "extraExtraInfo: " + extraExtraInfo);

            // Nothing is stopped unless the VPN is connected at the moment the broadcast arrives.
            if (connector.vpnState() != VpnState.CONNECTED) return;
            // A change reported for the VPN network itself is skipped, so the VPN coming up or
            // changing does not trigger its own stop.
            if (extraNetworkType == ConnectivityManager.TYPE_VPN) return;

            // The delay lets a short network switch settle before deciding; a broadcast that
            // arrives while another stop is pending posts a second runnable.
            if (mHandler != null)
                //强制等待两秒
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The state is checked again because the VPN may have disconnected or
                        // changed during the two seconds.
                        if (connector.vpnState() == VpnState.CONNECTED) {
                            connector.vpnStopAuto();
                        }
                    }
                }, 2000);


        }

    }
}
