/*
 * Keeps one shared connector that binds to VpnConnectionService, forwards start, stop and per-uid
 * commands to it, and fans its state, progress, log and traffic callbacks out to registered
 * listeners. Calls into the service only happen while mIsConnServiceBound is true, so every
 * command except start is dropped until onServiceConnected has run. The constructor builds a
 * ServicePresenter with this object as its Notify side, and mPresenter is assigned only through
 * setPresenter. onConnected and boosted traffic updates use mPresenter, so setPresenter must have
 * run before the service reports them.
 */
package net.dorvodex.android.dorvodex.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.AppRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AppLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AppRemoteDataSource;
import net.dorvodex.android.dorvodex.service.domain.usecase.GetAllUid;
import net.dorvodex.android.dorvodex.service.domain.usecase.ReportAppTraffic;
import net.dorvodex.android.dorvodex.service.domain.usecase.ReportConnectionFailedInfo;
import net.dorvodex.android.dorvodex.service.domain.usecase.UpdateTraffic;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

public class Connector implements ServiceConnection, IVpnStateListener, IVpnLogListener, IVpnTrafficListener, ServiceContract.Notify {

    /**
     * Created once by getInstance; the Context of that first call is the one used to build the
     * presenter and its repositories.
     */
    private static Connector INSTANCE = null;

    /**
     * Set true only in onServiceConnected, after this object is registered as the service's
     * listener, and false in onServiceDisconnected.
     */
    private boolean mIsConnServiceBound;

    private VpnConnectionService mConnService;

    private ServiceContract.Presenter mPresenter;

    /**
     * Set true only by vpnStop; vpnStart and vpnStopAuto reset it, while vpnStartAuto leaves it
     * unchanged. Read through isUserDisconnect.
     */
    private boolean mIsUserDisconnect = false;

    /**
     * This app's own uid; traffic reported for it is ignored. It stays 0 if getApplicationInfo
     * returns null.
     */
    private int mSelfUid = 0;

    /**
     * The add methods keep each listener at most once, so no listener is notified twice for one
     * event.
     */
    private List<IVpnStateListener> mVpnStateListenerList = new LinkedList<>();
    private List<IVpnTrafficListener> mVpnTrafficListenerList = new LinkedList<>();
    private List<IVpnLogListener> mVpnLogListenerList = new LinkedList<>();

    /**
     * Cached copies updated by the service callbacks, returned when the service is not bound; they
     * start as NORMAL and 0.
     */
    private VpnState mCurrentVpnState = VpnState.NORMAL;
    private int mCurrentProgress = 0;

    private Connector(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            mSelfUid = applicationInfo.uid;
        }

        // The presenter is not stored here. The three app use cases ask AppRepository.getInstance
        // with the same arguments.
        new ServicePresenter(UseCaseHandler.getInstance(),
                this,
                new GetAllUid(AppRepository.getInstance(context, AppLocalDataSource.getInstance(context), AppRemoteDataSource.getInstance(context))),
                new UpdateTraffic(context, AppRepository.getInstance(context, AppLocalDataSource.getInstance(context), AppRemoteDataSource.getInstance(context))),
                new ReportAppTraffic(AppRepository.getInstance(context, AppLocalDataSource.getInstance(context), AppRemoteDataSource.getInstance(context))),
                new ReportConnectionFailedInfo(context, AccountRepository.getInstance(AccountRemoteDataSource.getInstance(context), AccountLocalDataSource.getInstance(context))));
    }

    /**
     * Double-checked creation under the class lock; later calls return the first instance whatever
     * Context they pass.
     */
    public static Connector getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (Connector.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Connector(context);
                }
            }
        }
        return INSTANCE;
    }

    public void addVpnStateListener(IVpnStateListener listener) {
        if (!mVpnStateListenerList.contains(listener)) {
            mVpnStateListenerList.add(listener);
        }
    }

    public void removeVpnStateListener(IVpnStateListener listener) {
        if (mVpnStateListenerList.contains(listener)) {
            mVpnStateListenerList.remove(listener);
        }
    }

    public void addVpnTrafficListener(IVpnTrafficListener listener) {
        if (!mVpnTrafficListenerList.contains(listener)) {
            mVpnTrafficListenerList.add(listener);
        }
    }

    public void removeVpnTrafficListener(IVpnTrafficListener listener) {
        if (mVpnTrafficListenerList.contains(listener)) {
            mVpnTrafficListenerList.remove(listener);
        }
    }

    public void addVpnLogListener(IVpnLogListener listener) {
        if (!mVpnLogListenerList.contains(listener)) {
            mVpnLogListenerList.add(listener);
        }
    }

    public void removeVpnLogListener(IVpnLogListener listener) {
        if (mVpnLogListenerList.contains(listener)) {
            mVpnLogListenerList.remove(listener);
        }
    }

    /**
     * When unbound, the start parameters travel in the bind intent as action "action.start" with
     * extras gid, rid and block_dns. Binding is asynchronous, so a second call before
     * onServiceConnected binds again instead of calling the service directly.
     */
    public void vpnStart(@NonNull Context context, @NonNull String gearId, @NonNull String regId, boolean blockDNS) {
        DorvodexLogger.debugAndSave("vpnStart");
        mIsUserDisconnect = false;
        if (!mIsConnServiceBound) {
            Intent intent = new Intent(context.getApplicationContext(), VpnConnectionService.class);
            intent.setAction("action.start");
            intent.putExtra("gid", gearId);
            intent.putExtra("rid", regId);
            intent.putExtra("block_dns", blockDNS);
            context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        } else {
            mConnService.vpnStart(gearId, regId, blockDNS);
        }
    }

    /**
     * Same path as vpnStart, but a user stop recorded earlier stays recorded because
     * mIsUserDisconnect is not cleared.
     */
    void vpnStartAuto(@NonNull Context context, @NonNull String gearId, @NonNull String regId, boolean blockDNS) {
        DorvodexLogger.debugAndSave("vpnStartAuto");
        if (!mIsConnServiceBound) {
            Intent intent = new Intent(context.getApplicationContext(), VpnConnectionService.class);
            intent.setAction("action.start");
            intent.putExtra("gid", gearId);
            intent.putExtra("rid", regId);
            intent.putExtra("block_dns", blockDNS);
            context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        } else {
            mConnService.vpnStart(gearId, regId, blockDNS);
        }
    }

    /**
     * The flag is set before the service is told to stop, so it already reads true while the stop
     * runs. When unbound, nothing happens and the flag keeps its old value.
     */
    public void vpnStop() {
        DorvodexLogger.debugAndSave("vpnStop");
        if (mIsConnServiceBound) {
            mIsUserDisconnect = true;
            mConnService.vpnStop(true);
        }
    }

    /**
     * Passes false to the service and clears the user-disconnect flag.
     */
    public void vpnStopAuto() {
        DorvodexLogger.debugAndSave("vpnStopAuto");
        if (mIsConnServiceBound) {
            mIsUserDisconnect = false;
            mConnService.vpnStop(false);
        }
    }

    /**
     * While bound, the service's state is fetched and cached; otherwise the last state seen
     * through the callbacks is returned.
     */
    public VpnState vpnState() {
        if (mIsConnServiceBound) {
            VpnState state = mConnService.vpnState();
            if (mCurrentVpnState != state) {
                mCurrentVpnState = state;
            }
        }

        return mCurrentVpnState;
    }

    /**
     * Comes only from onProgressChanged and is never asked of the service.
     */
    public int vpnProgress() {
        return mCurrentProgress;
    }

    /**
     * Ignored when the service is not bound.
     */
    public void vpnAddUid(int uid) {
        DorvodexLogger.debugAndSave("vpnAddUid: " + uid);
        if (mIsConnServiceBound) {
            mConnService.vpnAddUid(uid);
        }
    }

    public void vpnRemoveUid(int uid) {
        DorvodexLogger.debugAndSave("vpnRemoveUid: " + uid);
        if (mIsConnServiceBound) {
            mConnService.vpnRemoveUid(uid);
        }
    }

    boolean isUserDisconnect() {
        return mIsUserDisconnect;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DorvodexLogger.debugAndSave("onServiceConnected");
        // The cast only works when the service returns its ConnBinder from the same process.
        VpnConnectionService.ConnBinder connBinder = (VpnConnectionService.ConnBinder) service;
        mConnService = connBinder.getService();
        mConnService.setVpnStateListener(this);
        mConnService.setVpnLogListener(this);
        mConnService.setVpnTrafficListener(this);

        mIsConnServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DorvodexLogger.debugAndSave("onServiceDisconnected");
        // mConnService keeps its last reference, but every use of it checks the bound flag first.
        mIsConnServiceBound = false;
    }

    @Override
    public void onConnecting() {
        DorvodexLogger.debugAndSave("onConnecting: ");
        // The cached state is updated before listeners run, so a listener reading the cache sees
        // the new state. Null entries in the list are skipped.
        mCurrentVpnState = VpnState.CONNECTING;
        for (int i = 0; i < mVpnStateListenerList.size(); ++i) {
            IVpnStateListener listener = mVpnStateListenerList.get(i);
            if (listener != null) {
                listener.onConnecting();
            }
        }
    }

    @Override
    public void onConnected() {
        DorvodexLogger.debugAndSave("onConnected: ");
        mCurrentVpnState = VpnState.CONNECTED;
        // The presenter's answer comes back through setAllApps, which pushes each uid to the
        // service; mPresenter must already be set here.
        mPresenter.getAllApps(); // add all uids from client to list
        for (int i = 0; i < mVpnStateListenerList.size(); ++i) {
            IVpnStateListener listener = mVpnStateListenerList.get(i);
            if (listener != null) {
                listener.onConnected();
            }
        }
    }

    @Override
    public void onDisconnecting() {
        DorvodexLogger.debugAndSave("onDisconnecting: ");
        mCurrentVpnState = VpnState.DISCONNECTING;
        for (int i = 0; i < mVpnStateListenerList.size(); ++i) {
            IVpnStateListener listener = mVpnStateListenerList.get(i);
            if (listener != null) {
                listener.onDisconnecting();
            }
        }
    }

    @Override
    public void onDisconnected(VpnStopReason reason) {
        DorvodexLogger.debugAndSave("onDisconnected: " + reason);
        mCurrentVpnState = VpnState.DISCONNECTED;
        for (int i = 0; i < mVpnStateListenerList.size(); ++i) {
            IVpnStateListener listener = mVpnStateListenerList.get(i);
            if (listener != null) {
                listener.onDisconnected(reason);
            }
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        DorvodexLogger.debugAndSave("onProgressChanged: " + progress);
        // Cached so vpnProgress can answer without asking the service.
        mCurrentProgress = progress;
        for (int i = 0; i < mVpnStateListenerList.size(); ++i) {
            IVpnStateListener listener = mVpnStateListenerList.get(i);
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }
    }

    /**
     * The check is a substring match: with uid 10123, a message containing "PushIP 10123" is
     * hidden, and so is one containing "PushIP 101234". A null message takes the else branch and
     * is passed to the listeners.
     */
    @Override
    public void onVpnLogReceived(String message) {
        // "PushIP <own uid>" logs are not saved and not passed on to listeners.
        if (message != null && message.contains("PushIP " + android.os.Process.myUid())) {
            DorvodexLogger.debugNoSave("VpnLogReceived", "Hidden", message);
        } else {
            DorvodexLogger.debugAndSave("VpnLogReceived", message);
            for (int i = 0; i < mVpnLogListenerList.size(); ++i) {
                IVpnLogListener listener = mVpnLogListenerList.get(i);
                if (listener != null) {
                    listener.onVpnLogReceived(message);
                }
            }
        }
    }

    @Override
    public void onTrafficUpdated(TrafficType type, int uid, long traffic, boolean isBoost) {
        // Traffic for this app's own uid is neither dispatched nor recorded.
        if (uid != mSelfUid) {
            for (int i = 0; i < mVpnTrafficListenerList.size(); ++i) {
                IVpnTrafficListener listener = mVpnTrafficListenerList.get(i);
                if (listener != null) {
                    listener.onTrafficUpdated(type, uid, traffic, isBoost);
                }
            }

            // Boosted traffic is handed to the presenter, while other traffic is only logged. Any
            // type other than WIFI is labelled cellular, so 2048 bytes of non-WIFI traffic are
            // logged as "2048 bytes" with "cellular".
            if (isBoost) {
                mPresenter.addUidTraffic(type, uid, traffic);
            } else {
                DorvodexLogger.debugAndSave("onTrafficUpdated", uid, traffic + " bytes", type == TrafficType.WIFI ? "wifi" : "cellular", false);
            }
        }
    }

    /**
     * The same presenter is shared with ControllerService through its static setter, and stored
     * traffic is reported as soon as it arrives.
     */
    @Override
    public void setPresenter(ServiceContract.Presenter presenter) {
        mPresenter = presenter;
        ControllerService.setPresenter(mPresenter);
        mPresenter.reportAppTraffic();
    }

    @Override
    public void setAllApps(List<Integer> allUid) {
        // A null list, or a list that arrives while the service is unbound, is dropped rather than
        // queued; otherwise each uid is sent to the service in its own call.
        if (mIsConnServiceBound && allUid != null) {
            for (int uid: allUid) {
                mConnService.vpnAddUid(uid);
            }
        }
    }
}
