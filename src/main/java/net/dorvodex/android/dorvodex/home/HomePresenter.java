/*
 * Drives the home screen by passing work from its view to use cases and turning their results into
 * view calls. The constructor stores every dependency and hands itself to the view. start()
 * registers for VPN state changes, fires a batch of account, app, notice and splash requests
 * through the use case handler, and then restores the view from the connector's current VPN state;
 * stop() unregisters. VPN connect and disconnect run their use cases directly on AsyncTask's
 * thread pool, and their progress reaches the view only through the listener callbacks at the end.
 */
package net.dorvodex.android.dorvodex.home;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import static com.google.gdata.util.common.base.Preconditions.checkNotNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.UpdateInfo;
import net.dorvodex.android.dorvodex.home.domain.model.AccountInfo;
import net.dorvodex.android.dorvodex.home.domain.usecase.ConnectVpn;
import net.dorvodex.android.dorvodex.home.domain.usecase.DisconnectVpn;
import net.dorvodex.android.dorvodex.home.domain.usecase.GetAccountInfo;
import net.dorvodex.android.dorvodex.home.domain.usecase.GetAppsNum;
import net.dorvodex.android.dorvodex.home.domain.usecase.GetNotifyBack;
import net.dorvodex.android.dorvodex.home.domain.usecase.GetTaskList;
import net.dorvodex.android.dorvodex.home.domain.usecase.HomeGetInsList;
import net.dorvodex.android.dorvodex.home.domain.usecase.HomeUpdateApk;
import net.dorvodex.android.dorvodex.home.domain.usecase.RefreshNotifyMsg;
import net.dorvodex.android.dorvodex.home.domain.usecase.RefreshRedIP;
import net.dorvodex.android.dorvodex.home.domain.usecase.RefreshSharedUrl;
import net.dorvodex.android.dorvodex.home.domain.usecase.UpdateSplash;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.IVpnStateListener;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.service.VpnStopReason;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

/**
 * Serves both as the screen's presenter and as the connector's VPN state listener, so one instance
 * links a view to one connector.
 */
class HomePresenter implements HomeContract.Presenter, IVpnStateListener {

    private RefreshNotifyMsg mRefreshNotifyMsg;
    /**
     * Holds the VPN state and progress that the connect, disconnect and restore logic reads, and
     * is where this presenter registers as a listener.
     */
    private Connector mConnector;
    /**
     * Every callback below reports to this view; it is set once in the constructor and never
     * replaced.
     */
    private HomeContract.View mView;
    private GetAccountInfo mGetAccount;
    private GetAppsNum mGetAppNum;
    private GetNotifyBack mGetNotifyBack;
    private RefreshRedIP mGetRedIp;
    private GetTaskList mGetTaskList;
    private ConnectVpn mConnectVpn;
    private DisconnectVpn mDisconnectVpn;
    private RefreshSharedUrl mRefreshSharedUrl;
    private HomeUpdateApk mHomeUpdateApk;
    /**
     * Runs each use case except ConnectVpn and DisconnectVpn, which vpnConnect and vpnDisconnect
     * execute themselves off the main thread.
     */
    private UseCaseHandler mUseCaseHandler;
    private UpdateSplash mUpdateSplash;
    private HomeGetInsList mHomeInsList;

    /**
     * Each argument goes through checkNotNull, so a null dependency fails at construction with its
     * own message and never later inside a callback.
     */
    HomePresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull Connector vpnManager,
                        @NonNull HomeContract.View view, @NonNull GetAccountInfo getAccountInfo,
                        @NonNull GetAppsNum getAppsNum, @NonNull GetNotifyBack getNotifyBack,
                        @NonNull GetTaskList getTaskList, @NonNull RefreshRedIP getRedIp,
                        @NonNull ConnectVpn connectVpn, @NonNull DisconnectVpn disconnect,
                        @NonNull RefreshSharedUrl refreshSharedUrl, @NonNull HomeUpdateApk homeUpdateApk,
                        @NonNull RefreshNotifyMsg refreshNotifyMsg, @NonNull UpdateSplash updateSplash,
                        @NonNull HomeGetInsList getInsList){
        mRefreshNotifyMsg = checkNotNull(refreshNotifyMsg, "RefreshNotifyMsg is null");
        mUseCaseHandler = checkNotNull(useCaseHandler, "HomePresenter UseCaseHandler is null");
        mConnector = checkNotNull(vpnManager, "Connector is null");
        mView = checkNotNull(view, "HomeContract.View is null");
        mGetAccount = checkNotNull(getAccountInfo, "GetAccountInfo is null");
        mGetAppNum = checkNotNull(getAppsNum, "GetAppsNum is null");
        mGetNotifyBack = checkNotNull(getNotifyBack, "GetNotifyBack is null");
        mGetRedIp = checkNotNull(getRedIp, "RefreshRedIP is null");
        mGetTaskList = checkNotNull(getTaskList, "GetTaskList is null");
        mConnectVpn = checkNotNull(connectVpn, "ConnectVpn is null");
        mDisconnectVpn = checkNotNull(disconnect, "DisconnectVpn is null");
        mRefreshSharedUrl = checkNotNull(refreshSharedUrl, "RefreshSharedUrl is null");
        mHomeUpdateApk = checkNotNull(homeUpdateApk, "mHomeUpdateApk is null");
        mUpdateSplash = checkNotNull(updateSplash, "updateSplash is null");
        mHomeInsList = checkNotNull(getInsList, "getLinsList is null");
        // Runs after all fields are assigned, so the view never gets a presenter whose use cases
        // are still null.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Registering before the state is read means a transition that happens during startup is
        // still delivered to the view.
        mConnector.addVpnStateListener(this);
        initData();
        // Listener callbacks only report changes, so without this call a screen opened while the
        // VPN is already connected would show a stale state.
        mView.restoreVpnState(mConnector.vpnState(), mConnector.vpnProgress());
    }

    @Override
    public void stop() {
        // After this, VPN transitions no longer reach the view; a later start() registers again.
        mConnector.removeVpnStateListener(this);
    }

    /**
     * Issues eight requests one after another without waiting on any of them, so nothing here
     * fixes the order in which their callbacks arrive.
     */
    private void initData() {
        getAccountInfo();
        getAppsNum();
        refreshRedIpList();
        refreshSharedUrl();
        getTaskList();
        refreshNotifyMsg();
        updateSplash();
        getInsList();
    }

    /**
     * Load the ins list.
     */
    private void getInsList() {
        // Success is only logged; failure is logged and passed on to the view, and a rid mismatch
        // is forwarded like every other request here.
        mUseCaseHandler.execute(mHomeInsList,
                new HomeGetInsList.RequestValue(
                        1),
                new UseCase.UseCaseCallBack<HomeGetInsList.ResponseValue>() {
                    @Override
                    public void onSuccess(HomeGetInsList.ResponseValue response) {
                        DorvodexLogger.debugAndSave("home load ins success");
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        DorvodexLogger.debugAndSave("home load ins fail");
                        mView.onError(stateCode, errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        DorvodexLogger.debugAndSave("home load ins rid no match");
                        mView.ridNotMatch();
                    }
                });
    }

    /**
     * Refresh the notification message tip.
     */
    private void refreshNotifyMsg() {
        // Takes no request values, and errors are dropped, so the notify tip keeps whatever state
        // the view last showed.
        mUseCaseHandler.execute(mRefreshNotifyMsg, null,
                new UseCase.UseCaseCallBack<RefreshNotifyMsg.ResponseValue>() {
                    @Override
                    public void onSuccess(RefreshNotifyMsg.ResponseValue response) {
                        boolean show = response.isShow();
                        mView.showNotifyTip(show);
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        //Do nothing
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.ridNotMatch();
                    }
                });
    }

    /**
     * Update splash image.
     */
    private void updateSplash() {
        // All three callbacks are empty, so the view is never told whether the splash update
        // worked.
        mUseCaseHandler.execute(mUpdateSplash,
                new UpdateSplash.RequestValues(), new UseCase.UseCaseCallBack<UpdateSplash.ResponseValue>() {
                    @Override
                    public void onSuccess(UpdateSplash.ResponseValue response) {
                        //Do nothing
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        //Do nothing
                    }

                    @Override
                    public void onRidNotMatch() {
                        //Do nothing
                    }
                });
    }

    /**
     * Refresh shared URL.
     */
    private void refreshSharedUrl() {
        // Passes neither request values nor a callback, so the view never sees how this refresh
        // ends.
        mUseCaseHandler.execute(mRefreshSharedUrl, null, null);
    }

    /**
     * Refresh account data.
     */
    @Override
    public void getAccountInfo() {
        // Builds the bottom traffic display, the warning notification and the optional dialog from
        // one account response, in that order.
        mUseCaseHandler.execute(mGetAccount, null,
                new UseCase.UseCaseCallBack<GetAccountInfo.ResponseValue>() {
                    @Override
                    public void onSuccess(GetAccountInfo.ResponseValue response) {
                        AccountInfo accountInfo = response.getAccountInfo();
                        boolean mBlockDns = response.isBlockDNS();
                        // The block-DNS flag travels with the gear and reg IDs in a single view
                        // call.
                        mView.setGidRid(accountInfo.getGearId(), accountInfo.getRegId(), mBlockDns);
                        long dateFlow = accountInfo.getDateFlow();
                        long flow = accountInfo.getFlow();
                        long endDate =accountInfo.getEdate();
                        // The right red icon is only ever cleared here, when either traffic figure
                        // is nonzero; nothing in this method sets it back to true.
                        if(dateFlow!=0||flow!=0){
                            mView.RightRedIcon(false);
                        }
                        // A nonzero dateFlow is read as the user having a monthly plan; flow is
                        // the permanent traffic that is used once the plan is absent or expired.
                        boolean b = dateFlow != 0;
                        // The fixed locale keeps the yyyy-MM-dd output the same on any device; the
                        // date is still formatted in the device's default time zone.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        String showEndDate = df.format(new Date(endDate));
                        if (b) { //Monthly plan
                            // endDate is compared as epoch milliseconds, so once the current time
                            // reaches endDate the plan counts as expired and the display falls
                            // back to permanent traffic.
                            if (System.currentTimeMillis() < endDate) { //Plan has not expired yet
                                mView.userHasLimitFlow(DorvodexUtil.homeBottomFlowShow(dateFlow), showEndDate);
                            } else { //Plan has expired
                                // Only a positive flow counts as remaining traffic; zero or a
                                // negative value shows the no-traffic state with a null amount.
                                if (flow > 0) { //Have remaining permanent traffic
                                    mView.userNoLimitFlow(true, DorvodexUtil.homeBottomFlowShow(flow));
                                } else { //Permanent traffic has run out
                                    mView.userNoLimitFlow(false, null);
                                }
                            }
                        } else { //No monthly plan
                            if (flow > 0) { //Have remaining permanent traffic
                                mView.userNoLimitFlow(true, DorvodexUtil.homeBottomFlowShow(flow));
                            } else { //Permanent traffic has run out
                                mView.userNoLimitFlow(false, null);
                            }
                        }
                        //Handling warning dialog
                        long lessFlow = accountInfo.getLessFlow();
                        // A zero lessFlow skips all four traffic warnings, even the forbidden case
                        // where both figures are zero.
                        if (lessFlow != 0) {
                            // Example: dateFlow 100, flow 50 and lessFlow 100 give 100 - 100 = 0,
                            // which is at most zero, so the monthly alert is shown.
                            if (dateFlow != 0 && flow != 0 && dateFlow - lessFlow <= 0) {
                                //Monthly traffic alert
                                mView.showNotification(true, false, false, false, false);
                            }
                            // Same threshold as above, but with no permanent traffic left:
                            // dateFlow 100, flow 0 and lessFlow 120 give -20, so the forbidden
                            // notification is shown.
                            if (dateFlow != 0 && flow == 0 && dateFlow - lessFlow <= 0) {
                                //Monthly traffic forbidden
                                mView.showNotification(false, true, false, false, false);
                            }
                            // Example: dateFlow 0, flow 30 and lessFlow 50 give 30 - 50 = -20, so
                            // the permanent traffic alert is shown.
                            if (dateFlow == 0 && flow != 0 && flow - lessFlow <= 0) {
                                //Permanent traffic alert
                                mView.showNotification(false, false, true, false, false);
                            }
                            // The four warning tests need different zero and nonzero pairs of
                            // dateFlow and flow, so at most one of them fires per response.
                            if (dateFlow == 0 && flow == 0) {
                                // Permanent traffic forbidden
                                mView.showNotification(false, false, false, true, false);
                            }
                        }
                        //Handling alert dialog
                        boolean needAlert = accountInfo.getNeedAlert();
                        // Checked separately from the traffic warnings, so a second
                        // showNotification call can follow one of them in the same response; each
                        // call sets exactly one of the five flags.
                        if (needAlert) {
                            mView.showNotification(false, false, false, false, true);
                        }
                        DialogInfo dialogInfo = response.getDialogInfo();
                        // The dialog is optional, and a null one is simply not shown.
                        if (dialogInfo != null) {
                            mView.showHomeDialog(dialogInfo);
                        }
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.onError(stateCode, errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.ridNotMatch();
                    }
                });

    }

    /**
     * Get num of boosted and installed apps.
     */
    @Override
    public void getAppsNum() {
        // Counts are turned into strings for the view; on error both are shown as "..."
        // placeholders and the error is not passed on.
        mUseCaseHandler.execute(mGetAppNum, null,
                new UseCase.UseCaseCallBack<GetAppsNum.ResponseValue>() {
                    @Override
                    public void onSuccess(GetAppsNum.ResponseValue response) {
                        int boostAppNum = response.getBoostAppNum();
                        int installAppNum = response.getInstallAppNum();
                        mView.showSpeedUpApp(String.valueOf(boostAppNum), String.valueOf(installAppNum));
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.showSpeedUpApp("...", "...");
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.ridNotMatch();
                    }
                });
    }

    /**
     * Refresh red ip tips.
     */
    @Override
    public void refreshRedIpList() {
        // The result is not used here; only errors and rid mismatches reach the view.
        mUseCaseHandler.execute(mGetRedIp, null,
                new UseCase.UseCaseCallBack<RefreshRedIP.ResponseValue>() {
                    @Override
                    public void onSuccess(RefreshRedIP.ResponseValue response) {
                        // Do nothing
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.onError(stateCode, errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.ridNotMatch();
                    }
                });
    }

    /**
     * Get notify back.
     */
    @Override
    public void getNotifyBack(@NonNull String from) {
        // The caller's source string is passed unchanged as the request value.
        GetNotifyBack.RequestValue requestValue = new GetNotifyBack.RequestValue(from);
        mUseCaseHandler.execute(mGetNotifyBack, requestValue,
                new UseCase.UseCaseCallBack<GetNotifyBack.ResponseValue>() {
                    @Override
                    public void onSuccess(GetNotifyBack.ResponseValue response) {
                        // As in getAccountInfo, a missing dialog is skipped rather than passed to
                        // the view.
                        DialogInfo dialogInfo = response.getDialogInfo();
                        if (dialogInfo != null) {
                            mView.showHomeDialog(dialogInfo);
                        }
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.onError(stateCode, errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.ridNotMatch();
                    }
                });
    }

    /**
     * Get task list.
     */
    private void getTaskList() {
        // Only the show flag matters; it can turn the left red icon on or off.
        mUseCaseHandler.execute(mGetTaskList, null,
                new UseCase.UseCaseCallBack<GetTaskList.ResponseValue>() {
                    @Override
                    public void onSuccess(GetTaskList.ResponseValue response) {
                        boolean show = response.isShow();
                        //Display red dot on the left icon.
                        mView.leftRedIcon(show);
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.onError(stateCode, errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.ridNotMatch();
                    }
                });
    }

    /**
     * Connect to VPN server.
     *
     * @param context Context whose application context is used for connecting.
     */
    @Override
    public void vpnConnect(final Context context) {
        // Only NORMAL or DISCONNECTED starts a connection; in any other state the call does
        // nothing, so repeated taps while connecting are ignored.
        if (mConnector.vpnState() == VpnState.NORMAL
                || mConnector.vpnState() == VpnState.DISCONNECTED) {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            new AsyncTask<Context, Void, Void>() {
                @Override
                protected Void doInBackground(Context... params) {
                    // The context passed to executeOnExecutor arrives as the first vararg, and
                    // only its application context goes into the request.
                    Context mContext = params[0];
                    ConnectVpn.RequestValues requestValues =
                            new ConnectVpn.RequestValues(mContext.getApplicationContext());
                    // Runs outside the use case handler and has no callback, so the view learns
                    // the outcome only through onConnecting, onConnected or onDisconnected.
                    mConnectVpn.executeUseCase(requestValues);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
        }
    }

    /**
     * Disconnect VPN.
     */
    @Override
    public void vpnDisconnect() {
        // Only a CONNECTED VPN is disconnected; a call made while still connecting or already
        // disconnecting does nothing.
        if (mConnector.vpnState() == VpnState.CONNECTED) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The request carries the same connector this presenter reads its state from
                    // and listens to.
                    DisconnectVpn.RequestValues request =
                            new DisconnectVpn.RequestValues(mConnector);
                    mDisconnectVpn.executeUseCase(request);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Update APK.
     */
    @Override
    public void updateApk() {
        // Unlike the other requests, a rid mismatch here is ignored, and a null update info shows
        // nothing.
        mUseCaseHandler.execute(mHomeUpdateApk, null,
                new UseCase.UseCaseCallBack<HomeUpdateApk.ResponseValue>() {
                    @Override
                    public void onSuccess(HomeUpdateApk.ResponseValue response) {
                        UpdateInfo updateInfo = response.getUpdateInfo();
                        if (updateInfo != null) {
                            mView.showUpdateInfo(updateInfo);
                        }
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.onError(stateCode, errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {

                    }
                });
    }

    /**
     * Change VPN state to connecting.
     */
    @Override
    public void onConnecting() {
        // These listener methods pass each VPN transition straight to the view, with no state kept
        // in the presenter.
        mView.onConnecting();
    }

    /**
     * Change VPN state to connected.
     */
    @Override
    public void onConnected() {
        mView.onConnected();
    }

    /**
     * Change VPN state to disconnecting.
     */
    @Override
    public void onDisconnecting() {
        mView.onDisconnecting();
    }

    /**
     * Change VPN state to disconnected.
     *
     * @param reason The reason why VPN stops running.
     */
    @Override
    public void onDisconnected(VpnStopReason reason) {
        // The stop reason is passed on unchanged, so the view decides how each reason is shown.
        mView.onDisconnected(reason);
    }

    /**
     * Update progress value for waiting view.
     */
    @Override
    public void onProgressChanged(int progress) {
        // The progress value is passed on without scaling or range checks.
        mView.onProgressChanged(progress);
    }
}
