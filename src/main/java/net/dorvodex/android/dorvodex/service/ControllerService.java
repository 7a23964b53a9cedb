/*
 * Keeps a status notification in step with the VPN lifecycle that Connector reports, and
 * reconnects after unexpected drops. onCreate registers the service as state, traffic and log
 * listener on the shared Connector, and onStartCommand stores the gear id, reg id and DNS flag
 * that a later reconnect reuses. Each connection event updates the notification, posts "conn" or
 * "disConn" on EventBus, sends timing or failure events to Answers, and forwards state and log
 * lines to the static presenter unless the session is an automatic reconnect. Once connected, a
 * one-second timer refreshes the elapsed time and traffic title; onDisconnecting and onDestroy
 * stop it. mConnectedTime, mTotalFlow and mCurrentTraffic are per-session counters, reset when the
 * stop text is shown.
 */
package net.dorvodex.android.dorvodex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.utils.DeviceState;
import cc.calmenix.android_firewall.utils.Utils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import net.dorvodex.android.dorvodex.base.domain.model.MessageEvent;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.SharePreFile;
import net.dorvodex.android.dorvodex.util.ShowNotify;

import org.greenrobot.eventbus.EventBus;

public class ControllerService extends Service implements IVpnStateListener, IVpnTrafficListener, IVpnLogListener{
    /**
     * Static, so it is shared by any instance and outlives this service until replaced; every
     * presenter call in this class checks it for null first.
     */
    public static void setPresenter(ServiceContract.Presenter presenter) {
        ControllerService.sPresenter = presenter;
    }
    private static ServiceContract.Presenter sPresenter;

    private Context mAppContext;
    private Connector mConnector;

    private String mSelfPackageName;
    /**
     * Overwritten by every non-null start intent and falls back to false when the extra is absent,
     * unlike the ids below, which keep their old value.
     */
    private boolean mBlockDns = false;
    /**
     * Both ids must be non-null before onDisconnected will try an automatic reconnect.
     */
    private String mGearId;
    private String mRegId;
    private NotificationManager mNotificationManager;
    private Handler mNotificationHandler;
    /**
     * Formatted form of mTotalFlow, used as the notification title; removeNotify resets it to
     * "0KB".
     */
    private String mCurrentTraffic = "0KB";
    /**
     * True from onConnecting until onConnected or onDisconnected; a failure goes to Answers only
     * while it is set, that is, when an attempt fails rather than an established link dropping.
     */
    private boolean mIsConnecting = false;
    /**
     * Wall-clock millis at which the session connected; 0 means not yet set, and removeNotify
     * clears it back to 0.
     */
    private long mConnectedTime = 0;
    private long mTotalFlow = 0;
    /**
     * Set just before a reconnect is scheduled and suppresses presenter logging and Answers
     * failure events; onConnected clears it before its presenter check, so the connected event of
     * a reconnect is still forwarded.
     */
    private boolean isAutoConn = false;

    /**
     * Reposts itself every 1000 ms while mNotificationHandler is non-null; onDisconnecting and
     * onDestroy remove the callback and null the handler, which ends the loop.
     */
    private Runnable updateConnectedTimer = new Runnable() {
        @Override
        public void run() {
            // Falls back to now if the counters were reset, so the elapsed time restarts from zero
            // instead of counting from the epoch.
            if (mConnectedTime == 0l) {
                mConnectedTime = System.currentTimeMillis();
            }
            long resultTime = System.currentTimeMillis() - mConnectedTime;
            String time = Utils.getElapsedTimeInFormat(resultTime);
            String title = String.format(getResources().getString(R.string.Notification_title_data_volume_for_connection), mCurrentTraffic);
            showNotification(title, time);
            if (mNotificationHandler != null)
            {
                mNotificationHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Start time of the latest attempt, used for both the connect duration and the failed-attempt
     * duration.
     */
    private long eventTimeStart;

    @Override
    public void onCreate() {
        mAppContext = getApplicationContext();
        mSelfPackageName = mAppContext.getPackageName();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mConnector = Connector.getInstance(mAppContext);
        mConnector.addVpnStateListener(this);
        mConnector.addVpnTrafficListener(this);
        mConnector.addVpnLogListener(this);

        // On API 26 and later, puts the service in the foreground with a bare notification under
        // id 1, separate from the status notification posted under id 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "no_use");
            Notification notification = builder.build();
            startForeground(1, notification);
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DorvodexLogger.debugAndSave("onStartCommand: ");
        // The intent is null when the system restarts the service, so the stored ids from the
        // earlier start are kept.
        if (intent != null) {
            String gid = intent.getStringExtra("gid");
            String rid = intent.getStringExtra("rid");
            mBlockDns = intent.getBooleanExtra("block_dns", false);
            // Missing or empty extras leave the previous id in place, so a start without ids does
            // not disable automatic reconnect.
            if (gid != null && !("".equals(gid)))
                mGearId = gid;
            if (rid != null && !("".equals(rid)))
                mRegId = rid;
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding is not supported.
        return null;
    }
    @Override
    public void onDestroy() {
        // Stops the timer loop and drops pending reconnects before unregistering, so neither runs
        // after the service is gone.
        if (mNotificationHandler != null) {
            mNotificationHandler.removeCallbacks(updateConnectedTimer);
            mNotificationHandler = null;
        }
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        if (mConnector != null) {
            mConnector.removeVpnStateListener(this);
            mConnector.removeVpnTrafficListener(this);
            mConnector.removeVpnLogListener(this);
        }
    }

    @Override
    public void onConnecting() {
        mIsConnecting = true;
        // Start of the timing that onConnected and onDisconnected measure against.
        eventTimeStart = System.currentTimeMillis();
        showNotification(getApplicationContext().getString(R.string.Notification_title_starting_connection), "");

        // statistic & fabric log
        if(sPresenter != null && !isAutoConn) {
            sPresenter.collectConnectionLog(null, VpnState.CONNECTING, null);
            sPresenter.nodeConnectLogAnalysis(null, VpnState.CONNECTING, null);
        }
    }

    @Override
    public void onConnected() {
        mIsConnecting = false;
        EventBus.getDefault().post(new MessageEvent("conn"));

        // report from client(android)
        long eventTimeSpent = System.currentTimeMillis() - eventTimeStart;
        // Duration of the attempt, e.g. connecting at 1000 and connected at 3500 gives 2500 ms.
        DorvodexLogger.debugAndSave("CONNECTION TIME SPENT: " + eventTimeSpent + "ms");
        Answers.getInstance().logCustom(new CustomEvent("CONNECTION TIME")
                .putCustomAttribute("Spent", eventTimeSpent));

        isAutoConn = false;

        // Only set when zero, so a session that is already running keeps its original start.
        if (mConnectedTime == 0l) {
            mConnectedTime = System.currentTimeMillis();
        }
        long resultTime = System.currentTimeMillis() - mConnectedTime;
        if (resultTime == 0l)
        {
            resultTime = 1000; // revise zero value, so when vpn is ready, display 0KB/0:00:01
        }

        String title = String.format(getResources().getString(R.string.Notification_title_data_volume_for_connection), mCurrentTraffic);
        showNotification(title, DorvodexUtil.getElapsedTimeInFormat(resultTime));
        // Handler() binds to the Looper of the thread delivering onConnected, so that thread must
        // have one.
        mNotificationHandler = new Handler();
        mNotificationHandler.postDelayed(updateConnectedTimer, 1000);

        // statistic & fabric log
        if(sPresenter != null && !isAutoConn) {
            sPresenter.collectConnectionLog(null, VpnState.CONNECTED, null);
            sPresenter.nodeConnectLogAnalysis(null, VpnState.CONNECTED, null);
        }
    }

    @Override
    public void onDisconnecting() {
        // Ends the elapsed-time loop so the "stopping" text is not overwritten a second later.
        if (mNotificationHandler != null) {
            mNotificationHandler.removeCallbacks(updateConnectedTimer);
            mNotificationHandler = null;
        }
        String text = getApplicationContext().getString(R.string.StatusLabel_state_stopping);
        showNotification(text, "");

        // statistic & fabric log
        if(sPresenter != null && !isAutoConn) {
            sPresenter.collectConnectionLog(null, VpnState.DISCONNECTING, null);
            sPresenter.nodeConnectLogAnalysis(null, VpnState.DISCONNECTING, null);
        }
    }
    @Override
    public void onDisconnected(VpnStopReason reason) {
        EventBus.getDefault().post(new MessageEvent("disConn"));

        // report from client(android)
        if (!isAutoConn && DeviceState.isNetworkAvailable(mAppContext))
        {
            // Reports only abnormal failures that happen during an attempt, with the network up
            // and outside a reconnect; normal stops, version errors and stops from the system VPN
            // settings are excluded.
            if (reason != VpnStopReason.NORMAL && reason != VpnStopReason.VPN_VERSION_ERROR
                    && reason != VpnStopReason.STOPPED_BY_VPN_SETTINGS && mIsConnecting) {
                // connection attempt time spent
                long eventTimeSpent = System.currentTimeMillis() - eventTimeStart;

                // new event
                CustomEvent failedEvent = new CustomEvent("CONNECTION ERROR")
                        .putCustomAttribute("Spent", eventTimeSpent)
                        .putCustomAttribute("Reason", parseEventToString(reason));

                // device network capabilities
                String type = DeviceState.getConnectivityTypeName(getApplicationContext());
                // Adds a second key per link type, e.g. type "wifi" gives the attribute
                // "Reason.WIFI".
                if (type != null && !("".equals(type)))
                    failedEvent.putCustomAttribute("Reason." + type.toUpperCase(), parseEventToString(reason));

                DorvodexLogger.debugNoSave("----------------------------------------------------------**");
                Answers.getInstance().logCustom(failedEvent);
            }
        }

        // statistic & fabric log
        if(sPresenter != null && !isAutoConn){
            sPresenter.collectConnectionLog(null, VpnState.DISCONNECTED, reason);
            sPresenter.nodeConnectLogAnalysis(null, VpnState.DISCONNECTED, reason);
        }

        // Reset before the reconnect decision; isAutoConn may be set again below when a reconnect
        // is scheduled.
        isAutoConn = false;
        mIsConnecting = false;
        // Shows the stop reason after resetting the session counters, so the next session starts
        // at zero.
        stopErrorNotify(reason);
        // A reconnect needs both ids, the AutoConnect preference (true when unset), a reason
        // outside the set below, and a disconnect the user did not request.
        if (mGearId != null && mRegId != null) {
            if(SharePreFile.getBoolean(mAppContext, "AutoConnect", true)){
                boolean clearConfig = false;
                // These reasons are treated as final; in this method clearConfig only blocks the
                // reconnect.
                switch (reason) {
                    case AUTH_TRAFFIC_EXHAUST:
                        clearConfig = true;
                        break;
                    case AUTH_RID_ERROR:
                        clearConfig = true;
                        break;
                    case VPN_TRAFFIC_EXHAUST:
                        clearConfig = true;
                        break;
                    case SYSTEM_VPN_ERROR:
                        clearConfig = true;
                        break;
                    case VPN_NOT_COVER:
                        clearConfig = true;
                        break;
                    case VPN_VERSION_ERROR:
                        clearConfig = true;
                        break;
                    default:
                        break;
                }
                if (clearConfig == false && !mConnector.isUserDisconnect()) {
                    Intent intent;
                    try {
                        // VpnService.prepare returns null when the app already holds VPN consent,
                        // otherwise an Intent for the consent dialog.
                        intent = VpnService.prepare(mAppContext);
                    } catch (IllegalStateException ex) {
                        DorvodexLogger.debugAndSave("ControllerService", "vpn prepare", ex.getMessage());
                        return;
                    } catch (Exception ex) {
                        DorvodexLogger.debugAndSave("ControllerService", "vpn prepare", ex.getMessage());
                        Toast.makeText(getApplicationContext(), R.string.Home_toast_vpn_service_prepare_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (intent != null) {
                        // Consent is missing, so the global flag is set and HomeActivity is
                        // brought forward; FLAG_ACTIVITY_NEW_TASK is required when starting an
                        // activity from a service context.
                        Constant.ASK_VPN_PREPARE_PERMISSION = true;
                        Intent askPermissionIntent = new Intent(this, HomeActivity.class);
                        askPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mAppContext.startActivity(askPermissionIntent);
                    } else {
                        // Set before the delay so that state and log events from the reconnect
                        // attempt are not sent to the presenter.
                        isAutoConn = true;
                        // Waits 3000 ms when a network is available, otherwise 25000 ms to give
                        // the link time to return.
                        long time = 3000;
                        if (!DeviceState.isNetworkAvailable(mAppContext)) {
                            time = 25000;
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again when the delay ends, so nothing is started if the
                                // state has left DISCONNECTED in the meantime.
                                if (mConnector.vpnState() == VpnState.DISCONNECTED) {
                                    mConnector.vpnStartAuto(mAppContext, mGearId, mRegId, mBlockDns);
                                }
                            }
                        }, time);
                    }
                }
            }
        }
    }

    /**
     * Created when the service is constructed, so it posts to the main thread; it carries only the
     * delayed reconnects, and onDestroy clears it.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onProgressChanged(int persent) {
    }

    @Override
    public void onTrafficUpdated(TrafficType type, int uid, long traffic, boolean isBoost) {
        // Only boosted traffic counts toward the session total.
        if (isBoost) {
            String pkgName = null;
            PackageManager pm = mAppContext.getPackageManager();
            if (pm != null) {
                String[] packagesName;
                try {
                    // A shared uid can map to several packages; only the first is compared below.
                    packagesName = pm.getPackagesForUid(uid);
                }catch (Exception e) {
                    e.printStackTrace();
                    DorvodexLogger.debugAndSave("traffic", e.getMessage());
                    return;
                }
                if (packagesName != null && packagesName.length > 0) {
                    pkgName = packagesName[0];
                }
                // Traffic from this app's own uid is skipped; a uid with no package name is still
                // counted.
                if (mSelfPackageName != null && mSelfPackageName.equals(pkgName)) {
                    return;
                }
                // Running total for the session, e.g. updates of 1024 and 2048 give 3072 before
                // formatting.
                mTotalFlow += traffic;
                mCurrentTraffic = DorvodexUtil.getConversionWithUnitName(mTotalFlow);
                // Before the connection is up, only the counters change; the notification waits
                // for mConnectedTime to be set.
                if (mConnectedTime != 0l) {
                    long connTime = System.currentTimeMillis() - mConnectedTime;
                    String title = String.format(getResources().getString(R.string.Notification_title_data_volume_for_connection), mCurrentTraffic);
                    showNotification(title, DorvodexUtil.getElapsedTimeInFormat(connTime));
                }
            }
        }
    }

    @Override
    public void onVpnLogReceived(String content) {
        // Log lines from an automatic reconnect are not forwarded.
        if(sPresenter != null && !isAutoConn){
            sPresenter.collectConnectionLog(content, null, null);
            sPresenter.nodeConnectLogAnalysis(content, null, null);
        }
    }

    /**
     * Maps the stop reason to status text; any reason not listed here, NORMAL included, shows the
     * plain stopped text. Before it is shown, removeNotify resets the per-session counters.
     */
    private void stopErrorNotify(VpnStopReason stopReason){
        String stopError = "";
        if (stopReason == VpnStopReason.AUTH_ERROR || stopReason == VpnStopReason.AUTH_NO_RESPONSE || stopReason == VpnStopReason.AUTH_SERVICE)
        {
            stopError = getString(R.string.StatusLabel_error_AUTH_ERROR);
        }
        else if (stopReason == VpnStopReason.AUTH_DISABLE)
        {
            stopError = getString(R.string.StatusLabel_error_AUTH_DISABLE);
        }
        else if (stopReason == VpnStopReason.AUTH_USER_ONLINE)
        {
            stopError = getString(R.string.StatusLabel_error_AUTH_USER_ONLINE);
        }
        else if (stopReason == VpnStopReason.AUTH_RID_ERROR)
        {
            stopError = getString(R.string.common_msg_device_removed_from_account);
        }
        else if (stopReason == VpnStopReason.VPN_DIR_ERROR)
        {
            stopError = getString(R.string.StatusLabel_error_DIRECT_ERROR);
        }
        else if (stopReason == VpnStopReason.VPN_DIR_NETCHECK_ERROR)
        {
            stopError = getString(R.string.StatusLabel_error_NETCHECK_TIMEOUT);
        }
        else if (stopReason == VpnStopReason.VPN_NOT_COVER)
        {
            stopError = getString(R.string.StatusLabel_error_NOT_COVER);
        }
        else if (stopReason == VpnStopReason.VPN_KEEP_ALIVE_TIMEOUT)
        {
            stopError = getString(R.string.StatusLabel_error_KEEP_ERROR);
        }
        else if (stopReason == VpnStopReason.VPN_TRAFFIC_EXHAUST || stopReason == VpnStopReason.AUTH_TRAFFIC_EXHAUST)
        {
            stopError = getString(R.string.StatusLabel_error_AUTH_FLOW_EXHAUST);
        }
        else if (stopReason == VpnStopReason.SYSTEM_VPN_ERROR)
        {
            stopError = getString(R.string.StatusLabel_error_VPN_PREPARE_ERROR);
        }
        else if (stopReason == VpnStopReason.START_SOCKET_ERROR)
        {
            stopError = getString(R.string.StatusLabel_error_STARTUP_ERROR);
        } else {
            stopError = getString(R.string.StatusLabel_state_stopped);
        }
        // Cancels id 101 before the stop text is posted again under the same id.
        removeNotify();

        showNotification(stopError, "");
    }

    /**
     * Posting under the fixed id 101 means each call replaces the previous status notification.
     */
    private void showNotification(String title, String text)
    {
        Notification notification = ShowNotify.showNotification(this, title, text);
        mNotificationManager.notify(101, notification);
    }

    /**
     * Clears the session counters and removes the status notification.
     */
    private void removeNotify()
    {
        mConnectedTime = 0l;
        mTotalFlow = 0l;
        mCurrentTraffic = "0KB";
        mNotificationManager.cancel(101);
    }

    /**
     * Returns null only for NORMAL, which onDisconnected excludes before calling; auth reasons
     * become e.g. "Auth error 6" for AUTH_USER_ONLINE, and any reason not listed,
     * VPN_VERSION_ERROR included, gives "Unknown".
     */
    private String parseEventToString(VpnStopReason stopReason)
    {
        String result = null;

        if (stopReason == VpnStopReason.NORMAL) {
            result = null;
        }
        else if (stopReason == VpnStopReason.AUTH_ERROR
                || stopReason == VpnStopReason.AUTH_NO_RESPONSE
                || stopReason == VpnStopReason.AUTH_SERVICE
                || stopReason == VpnStopReason.AUTH_DISABLE
                || stopReason == VpnStopReason.AUTH_USER_ONLINE
                || stopReason == VpnStopReason.AUTH_RID_ERROR
                || stopReason == VpnStopReason.AUTH_TRAFFIC_EXHAUST)
        {
            int fabricCode = reason2FabricCode(stopReason);
            result = "Auth error " + String.valueOf(fabricCode);
        }
        else if (stopReason == VpnStopReason.VPN_DIR_ERROR)
        {
            result = "Direct failed";
        }
        else if (stopReason == VpnStopReason.VPN_DIR_NETCHECK_ERROR)
        {
            result = "Netcheck Timeout";
        }
        else if (stopReason == VpnStopReason.VPN_NOT_COVER)
        {
            result = "Not cover";
        }
        else if (stopReason == VpnStopReason.VPN_KEEP_ALIVE_TIMEOUT)
        {
            result = "Node Timeout";
        }
        else if (stopReason == VpnStopReason.VPN_TRAFFIC_EXHAUST)
        {
            result = "Flow exhaust";
        }
        else if (stopReason == VpnStopReason.SYSTEM_VPN_ERROR)
        {
            result = "VPN prepare error";
        }
        else if (stopReason == VpnStopReason.START_SOCKET_ERROR)
        {
            result = "Native startup failed";
        }
        else if (stopReason == VpnStopReason.STOPPED_BY_VPN_SETTINGS)
        {
            result = "Stopped by vpn setting";
        }
        else {
            result = "Unknown";
        }

        return result;
    }

    /**
     * Returns 0 for any reason without a case, so AUTH_ERROR yields "Auth error 0".
     */
    private int reason2FabricCode(VpnStopReason stopReason)
    {
        int code = 0x0;

        switch (stopReason)
        {
            case AUTH_NO_RESPONSE:
            {
                code = 2;
            }
            break;

            case AUTH_TRAFFIC_EXHAUST:
            {
                code = 4;
            }
            break;

            case AUTH_RID_ERROR:
            {
                code = 5;
            }
            break;

            case AUTH_USER_ONLINE:
            {
                code = 6;
            }
            break;

            case AUTH_DISABLE:
            {
                code = 8;
            }
            break;

            case AUTH_SERVICE:
            {
                code = 10;
            }
            break;
        }

        return code;
    }
}
