/*
 * Bound Android service that starts, controls and watches the VPN running in DorvodexVpnService. A
 * client binds with ACTION_START_VPN and gid/rid extras, which makes this service bind to
 * DorvodexVpnService and enter the foreground. When that binding connects, mServiceConnection
 * registers mVpnCallback, sends the app version and calls vpnStart. The client reaches this
 * instance through ConnBinder.getService to set listeners and to call the vpn* control methods,
 * which do nothing until mVpnService is set. Integer codes from the callback become VpnState,
 * VpnStopReason and TrafficType values before they reach the listeners.
 */
package net.dorvodex.android.dorvodex.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import cc.calmenix.android_firewall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.receiver.ConnectivityReceiver;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.ShowNotify;
import net.dorvodex.android.sdk.IDorvodexVpnService;
import net.dorvodex.android.sdk.IDorvodexVpnServiceCallback;
import net.dorvodex.android.sdk.DorvodexVpnService;

/**
 * Bound service that owns the connection to DorvodexVpnService. It relays VPN callbacks to the
 * listeners on the Handler created in onCreate.
 */
public class VpnConnectionService extends Service {
    /**
     * Intent action that onBind treats as a request to start the VPN; it is compared ignoring
     * case.
     */
    public static final String ACTION_START_VPN = "action.start";

    private ConnBinder mBinder;
    /**
     * Remote VPN interface; it is null until onServiceConnected, and each control method checks it
     * first.
     */
    private IDorvodexVpnService mVpnService;
    private ConnectivityReceiver mConnectivityReceiver;

    private Handler mHandler;
    /**
     * Uids added through vpnAddUid, kept without duplicates so that trafficUpdated can flag their
     * traffic as boosted.
     */
    private List<Integer> mBoostUidList;
    /**
     * Block-DNS flag taken from the bind intent and replayed by onServiceConnected.
     */
    private boolean mBlackDns = false;

    /**
     * Ids from the bind intent or the latest vpnStart; onServiceConnected passes them back into
     * vpnStart.
     */
    private String mGearId;
    private String mRegId;
    private IVpnStateListener mVpnStateListener;
    private IVpnLogListener mVpnLogListener;
    private IVpnTrafficListener mVpnTrafficListener;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created on the thread that runs onCreate, which for a Service is the main thread, so
        // posted listener calls run there.
        mHandler = new Handler();
        mBinder = new ConnBinder();
        mBoostUidList = new LinkedList<>();

        mConnectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregister in onDestroy, which ties the receiver to the service's
        // lifetime.
        registerReceiver(mConnectivityReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        DorvodexLogger.debugAndSave("onBind: " + action);
        // Binding without this action, or without both gid and rid, only returns the binder and
        // starts nothing.
        if (ACTION_START_VPN.equalsIgnoreCase(action)) {
            mGearId = intent.getStringExtra("gid");
            mRegId = intent.getStringExtra("rid");
            mBlackDns = intent.getBooleanExtra("block_dns", false);
            if (mGearId != null && mRegId != null) {
                bindVpnService();
                // The service goes to the foreground at once, before the VPN binding has
                // connected.
                addNotification();
            }
        }

        return mBinder;
    }

    @Override
    public void onDestroy() {
        // The receiver is created in onCreate; this check guards a destroy that happens without
        // it.
        if (mConnectivityReceiver != null) {
            unregisterReceiver(mConnectivityReceiver);
        }
        super.onDestroy();
    }

    /**
     * Each setter stores a single reference, so a new listener replaces the old one; the callbacks
     * check for null before delivering.
     */
    public void setVpnStateListener(IVpnStateListener listener) {
        mVpnStateListener = listener;
    }

    public void setVpnLogListener(IVpnLogListener listener) {
        mVpnLogListener = listener;
    }

    public void setVpnTrafficListener(IVpnTrafficListener listener) {
        mVpnTrafficListener = listener;
    }


    /**
     * The ids are stored even while mVpnService is null, so the start is replayed with them once
     * the binding connects.
     */
    public void vpnStart(String gid, String rid, boolean blackDns) {
        mGearId = gid;
        mRegId = rid;
        if (mVpnService != null) {
            try {
                DorvodexLogger.debugAndSave("Block_DNS: " + blackDns);
                if (blackDns) {
                    mVpnService.blockDNS(true);
                } else {
                    mVpnService.blockDNS(false);
                }
                addNotification();
                // The remote start receives the red IP list converted to numeric addresses by
                // getRedIpList.
                mVpnService.vpnStart(mGearId, mRegId, getRedIpList());
            } catch (RemoteException e) {
                // A failed remote call rebinds, and onServiceConnected then calls vpnStart again
                // with the stored ids and the mBlackDns flag from onBind, not this call's
                // blackDns.
                bindVpnService();
            }
        }
    }

    public void vpnStop(boolean alsoRemoveNotification) {
        if (mVpnService != null) {
            try {
                mVpnService.vpnStop();
                // Keeping the notification leaves the service in the foreground after the stop.
                if (alsoRemoveNotification) {
                    removeNotification();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void vpnAddUid(int uid) {
        if (mVpnService != null) {
            // The uid is recorded locally before the remote call, so it stays in the boost list
            // even if addUid throws.
            if (mBoostUidList != null && !mBoostUidList.contains(uid)) {
                mBoostUidList.add(uid);
            }
            try {
                mVpnService.addUid(uid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void vpnRemoveUid(int uid) {
        if (mVpnService != null) {
            if (mBoostUidList != null && mBoostUidList.contains(uid)) {
                // The Integer cast selects List.remove(Object); remove(int) would treat the uid as
                // an index, so for example uid 10057 on a short list would throw
                // IndexOutOfBoundsException.
                mBoostUidList.remove((Integer) uid);
            }
            try {
                mVpnService.removeUid(uid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public VpnState vpnState() {
        VpnState state;
        // Codes 1 to 4 map to CONNECTING through DISCONNECTED; any other code, a RemoteException
        // or an unbound service gives NORMAL.
        if (mVpnService != null) {
            state = VpnState.NORMAL;
            try {
                int vpnState = mVpnService.getState();
                switch (vpnState) {
                    case 1:
                        state = VpnState.CONNECTING;
                        break;
                    case 2:
                        state = VpnState.CONNECTED;
                        break;
                    case 3:
                        state = VpnState.DISCONNECTING;
                        break;
                    case 4:
                        state = VpnState.DISCONNECTED;
                        break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            state = VpnState.NORMAL;
        }
        return state;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Wraps the binder in the AIDL proxy; from here on the control methods reach the VPN.
            mVpnService = IDorvodexVpnService.Stub.asInterface(iBinder);
            try {
                // The callback is registered before vpnStart runs, so it is in place when the
                // start begins.
                mVpnService.registerCallback(mVpnCallback);

                // The version stays empty if the package lookup fails.
                String version = "";
                try {
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                    version = pi.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    //ignore
                }
                mVpnService.setAppVersion(version);

                // Replays the start with the ids and the flag stored by onBind or the last
                // vpnStart.
                vpnStart(mGearId, mRegId, mBlackDns);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            //ignore
        }
    };

    private IDorvodexVpnServiceCallback mVpnCallback = new IDorvodexVpnServiceCallback.Stub() {
        // PushIP messages already forwarded; the map lives as long as this callback and grows with
        // each distinct PushIP message.
        private Map<String, Boolean> mLogFilter = new HashMap<>();

        @Override
        public void stateChanged(final int state, final int reason) throws RemoteException {
            DorvodexLogger.debugAndSave("VPN stateChanged: State: " + state + " reason: " + reason);
            if (mVpnStateListener != null) {
                switch (state) {
                    case 1:
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mVpnStateListener.onConnecting();
                            }
                        });
                        break;
                    case 2:
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mVpnStateListener.onConnected();
                            }
                        });
                        break;
                    case 3:
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mVpnStateListener.onDisconnecting();
                            }
                        });
                        break;
                    case 4:
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Decodes the reason with the same codes that
                                // ServicePresenter.stopReasonToCode encodes; an unknown code
                                // becomes NORMAL.
                                VpnStopReason stopReason;
                                switch (reason) {
                                    case 0:
                                        stopReason = VpnStopReason.NORMAL;
                                        break;
                                    case 1:
                                        stopReason = VpnStopReason.STOPPED_BY_VPN_SETTINGS;
                                        break;
                                    case 2:
                                        stopReason = VpnStopReason.START_SOCKET_ERROR;
                                        break;
                                    case 3:
                                        stopReason = VpnStopReason.SYSTEM_VPN_ERROR;
                                        break;
                                    case 100:
                                        stopReason = VpnStopReason.AUTH_ERROR;
                                        break;
                                    case 101:
                                        stopReason = VpnStopReason.AUTH_NO_RESPONSE;
                                        break;
                                    case 102:
                                        stopReason = VpnStopReason.AUTH_RID_ERROR;
                                        break;
                                    case 103:
                                        stopReason = VpnStopReason.AUTH_TRAFFIC_EXHAUST;
                                        break;
                                    case 104:
                                        stopReason = VpnStopReason.AUTH_USER_ONLINE;
                                        break;
                                    case 105:
                                        stopReason = VpnStopReason.AUTH_DISABLE;
                                        break;
                                    case 106:
                                        stopReason = VpnStopReason.AUTH_SERVICE;
                                        break;
                                    case 200:
                                        stopReason = VpnStopReason.VPN_IDLE;
                                        break;
                                    case 201:
                                        stopReason = VpnStopReason.VPN_KEEP_ALIVE_TIMEOUT;
                                        break;
                                    case 202:
                                        stopReason = VpnStopReason.VPN_TRAFFIC_EXHAUST;
                                        break;
                                    case 203:
                                        stopReason = VpnStopReason.VPN_NOT_COVER;
                                        break;
                                    case 204:
                                        stopReason = VpnStopReason.VPN_DIR_ERROR;
                                        break;
                                    case 205:
                                        stopReason = VpnStopReason.VPN_VERSION_ERROR;
                                        break;
                                    case 206:
                                        stopReason = VpnStopReason.VPN_DIR_NETCHECK_ERROR;
                                        break;
                                    default:
                                        stopReason = VpnStopReason.NORMAL;
                                        break;
                                }
                                mVpnStateListener.onDisconnected(stopReason);
                            }
                        });
                        break;
                }
            }
        }

        @Override
        public void progressChanged(final int progress) throws RemoteException {
            DorvodexLogger.debugAndSave("VPN Progress: " + progress);
            // Unlike the other callbacks, progress goes to the listener directly on the calling
            // thread, without mHandler.
            if (mVpnStateListener != null) {
                mVpnStateListener.onProgressChanged(progress);
            }
        }

        @Override
        public void trafficUpdated(int type, final int uid, final long traffic) throws RemoteException {
            if (mVpnTrafficListener != null) {
                final TrafficType trafficType;
                // Type 0 is WIFI; any other value is CELLULAR.
                if (type == 0) {
                    trafficType = TrafficType.WIFI;
                } else {
                    trafficType = TrafficType.CELLULAR;
                }
                // The boost flag is read now, so a uid removed before the post runs is still
                // flagged for this update.
                final boolean isBoost = mBoostUidList != null && mBoostUidList.contains(uid);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mVpnTrafficListener.onTrafficUpdated(trafficType, uid, traffic, isBoost);
                    }
                });
            }
        }

        @Override
        public void logMessageReceived(final String message) throws RemoteException {
            if (mVpnLogListener != null && message != null) {
                // forward each distinct PushIP message only once
                if (message.startsWith("PushIP")) {
                    if (mLogFilter.containsKey(message)) {
                        return;
                    }
                    mLogFilter.put(message, true);
                }

                // Messages starting with FWifi or F3G are dropped rather than posted.
                if (!message.startsWith("FWifi") && !message.startsWith("F3G")) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mVpnLogListener.onVpnLogReceived(message);
                        }
                    });
                }

            }
        }

    };

    private void bindVpnService() {
        Intent conn = new Intent(getApplicationContext(), DorvodexVpnService.class);
        // BIND_AUTO_CREATE creates DorvodexVpnService if needed; the result arrives later in
        // mServiceConnection.
        bindService(conn, mServiceConnection, BIND_AUTO_CREATE);
    }

    private void addNotification() {
        Notification notify =
                ShowNotify.showNotification(getApplicationContext(),
                        getString(R.string.Notification_title_booster_not_connected), "");
        // The fixed id 101 means repeated calls replace the same foreground notification instead
        // of adding another.
        startForeground(101, notify);
    }

    private void removeNotification() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    class ConnBinder extends Binder {
        /**
         * Lets a client in the same process get this instance from the binder returned by onBind.
         */
        public VpnConnectionService getService() {
            return VpnConnectionService.this;
        }
    }

    private long[] getRedIpList() {
        List<Long> ipList = new ArrayList<>();
        for (int t = 0; t < Constant.RED_IP_LIST.size(); t++) {
            String ipStr = Constant.RED_IP_LIST.get(t);
            if (ipStr != null && !ipStr.equals("")) {
                long ipLong = 0;
                String[] ipStrings = ipStr.split("\\.");
                // i counts down from the highest byte while the array index counts up, so in a
                // four-part address the first part lands in bits 24-31.
                for (int i = ipStrings.length - 1; i >= 0; i--) {
                    int b = Integer.valueOf(ipStrings[ipStrings.length - 1 - i]);
                    ipLong = ipLong | ((long) b << (i * 8));
                }
                ipList.add(ipLong);
            }
        }

        // Unboxed into a long[] for the remote vpnStart call.
        long[] redIpList = new long[ipList.size()];
        for (int i = 0; i < ipList.size(); i++) {
            redIpList [i] = ipList.get(i);
        }

        return redIpList;
    }
}
