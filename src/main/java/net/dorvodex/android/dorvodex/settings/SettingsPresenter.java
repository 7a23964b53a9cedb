/*
 * Connects the settings screen to its use cases: each action method builds request values, hands a
 * use case to the shared UseCaseHandler, and routes the callback outcome to the view. The
 * constructor requires every collaborator to be non-null and then registers itself with the view
 * through setPresenter. Log push and account retrieval report success, error and rid mismatch to
 * the view; the update check reports the UpdateInfo and errors; host-IP refresh and API-host
 * saving report nothing. saveApiHost also writes the process-wide Constant.HOST_API, which
 * RefreshHostIp reads when it runs.
 */
package net.dorvodex.android.dorvodex.settings;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.UpdateInfo;
import net.dorvodex.android.dorvodex.settings.domain.usecase.PushLogFile;
import net.dorvodex.android.dorvodex.settings.domain.usecase.RefreshHostIp;
import net.dorvodex.android.dorvodex.settings.domain.usecase.RetrieveAccount;
import net.dorvodex.android.dorvodex.settings.domain.usecase.SaveApiHost;
import net.dorvodex.android.dorvodex.settings.domain.usecase.UpdateApk;

/**
 * Presenter implementation which invokes settings domain logic (use cases) in response
 * to user actions, and updates settingView.
 */
class SettingsPresenter implements SettingsContract.Presenter {
    /**
     * Handler that runs every action below; it and the use case fields are assigned only in the
     * constructor.
     */
    private UseCaseHandler mUseCaseHandler;
    private SettingsContract.View mSettingView;
    private PushLogFile mPushLogFile;
    private UpdateApk mUpdateApk;
    private RetrieveAccount mRetrieveAccount;
    private RefreshHostIp mRefreshHostIp;
    private SaveApiHost mSaveApiHost;

    SettingsPresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull SettingsContract.View contractView,
                      @NonNull PushLogFile pushLogFile, @NonNull UpdateApk updateApk,
                      @NonNull RetrieveAccount retrieveAccount, @NonNull RefreshHostIp refreshHostIp,
                      @NonNull SaveApiHost saveApiHost){
        // Each checkNotNull returns its argument or throws with the given message, so a missing
        // dependency fails at construction instead of on the first user action.
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler, "useCaseHandler is null");
        mSettingView = Preconditions.checkNotNull(contractView, "contractView is null");
        mPushLogFile = Preconditions.checkNotNull(pushLogFile, "pushLogFile is null");
        mUpdateApk = Preconditions.checkNotNull(updateApk, "UpdateApk is null");
        mRetrieveAccount = Preconditions.checkNotNull(retrieveAccount, "retrieveAccount is null");
        mRefreshHostIp = Preconditions.checkNotNull(refreshHostIp, "RefreshHostIp is null");
        mSaveApiHost = Preconditions.checkNotNull(saveApiHost, "SaveApiHost is null");

        // Done last, so the view receives a presenter whose fields are all set.
        mSettingView.setPresenter(this);
    }


    @Override
    public void start() {
        //nothing to do right now
    }

    @Override
    public void pushlogFile() {
        // Runs the log upload with empty request values; the view hears success, an error code
        // with message, or a rid mismatch.
        mUseCaseHandler.execute(mPushLogFile, new PushLogFile.RequestValues(), new UseCase.UseCaseCallBack<PushLogFile.ResponseValue>() {
            @Override
            public void onSuccess(PushLogFile.ResponseValue response) {
                mSettingView.pushLogFileSuccess();
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                mSettingView.onError(stateCode, errorMsg);
            }

            @Override
            public void onRidNotMatch() {
                mSettingView.showRidNotMatch();
            }
        });
    }

    @Override
    public void retrieveAccount() {
        // On success the view receives the message string carried by RetrieveAccount's
        // ResponseValue.
        mUseCaseHandler.execute(mRetrieveAccount, new RetrieveAccount.RequestValues(), new UseCase.UseCaseCallBack<RetrieveAccount.ResponseValue>() {
            @Override
            public void onSuccess(RetrieveAccount.ResponseValue response) {
                mSettingView.retireAccountSuccess(response.getSuccessMsg());
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                mSettingView.onError(stateCode,errorMsg);
            }

            @Override
            public void onRidNotMatch() {
                mSettingView.showRidNotMatch();
            }
        });
    }

    @Override
    public void updateAPK() {
        // No request values are passed; UpdateApk.executeUseCase does not read its argument, so
        // only the callback matters here.
        mUseCaseHandler.execute(mUpdateApk, null, new UseCase.UseCaseCallBack<UpdateApk.ResponseValue>() {
            @Override
            public void onSuccess(UpdateApk.ResponseValue response) {
                // The UpdateInfo loaded by the repository reaches newVersionMsg unchanged.
                UpdateInfo updateInfo = response.getUpdateInfo();
                mSettingView.newVersionMsg(updateInfo);
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                mSettingView.onError(stateCode, errorMsg);
            }

            @Override
            public void onRidNotMatch() {
                // do nothing
            }
        });
    }

    @Override
    public void refreshHostIp(String dns) {
        // The dns string is wrapped without checks; RefreshHostIp pairs it with the value of
        // Constant.HOST_API at the time it executes.
        RefreshHostIp.RequestValue requestValue = new RefreshHostIp.RequestValue(dns);
        mUseCaseHandler.execute(mRefreshHostIp, requestValue, new UseCase.UseCaseCallBack<RefreshHostIp.ResponseValue>() {
            @Override
            public void onSuccess(RefreshHostIp.ResponseValue response) {
                // nothing to do
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                // nothing to do
            }

            @Override
            public void onRidNotMatch() {
                // nothing to do
            }
        });
    }

    @Override
    public void saveApiHost(String host) {
        // Returns for null or the empty string; equalsIgnoreCase against an empty literal matches
        // only an empty host, so a host made of one space passes through and is stored.
        if (host == null || "".equalsIgnoreCase(host)) return;

        // The in-memory host is set before the save is dispatched, so a refreshHostIp issued
        // afterwards uses the new host.
        Constant.HOST_API = host;
        SaveApiHost.RequestValues requestValues = new SaveApiHost.RequestValues(host);
        // SaveApiHost.executeUseCase calls none of these handlers, so they do not run from it.
        mUseCaseHandler.execute(mSaveApiHost, requestValues, new UseCase.UseCaseCallBack<SaveApiHost.ResponseValue>() {
            @Override
            public void onSuccess(SaveApiHost.ResponseValue response) {

            }

            @Override
            public void onError(int stateCode, String errorMsg) {

            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }
}
