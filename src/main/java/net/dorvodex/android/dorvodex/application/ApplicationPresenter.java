/*
 * Adapts the application's requests onto three use cases, each run through the shared
 * UseCaseHandler with a request value built from the call's arguments. Only queryNotifyVersion
 * reports back, forwarding the response's show flag to the caller's callback. The refresh and save
 * calls ignore success, error and rid mismatch alike, so callers learn nothing about their
 * outcome. The presenter keeps no state beyond the handler and use cases injected at construction.
 */
package net.dorvodex.android.dorvodex.application;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.application.domain.usecase.NotifyRecentVersion;
import net.dorvodex.android.dorvodex.application.domain.usecase.RefreshHostAndDns;
import net.dorvodex.android.dorvodex.application.domain.usecase.SavePushNotify;

class ApplicationPresenter implements ApplicationContract.Presenter {

    private UseCaseHandler mUseCaseHandler;

    private NotifyRecentVersion mNotifyRecentVersion;

    private RefreshHostAndDns mRefreshHostAndDns;

    private SavePushNotify mSavePushNotify;

    /**
     * A null NotifyRecentVersion or SavePushNotify fails here through checkNotNull; the handler
     * and RefreshHostAndDns are stored as passed.
     */
    ApplicationPresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull NotifyRecentVersion notifyRecentVersion,
                         @NonNull RefreshHostAndDns refreshHostAndDns, @NonNull SavePushNotify savePushNotify) {
        mUseCaseHandler = useCaseHandler;
        mNotifyRecentVersion = Preconditions.checkNotNull(notifyRecentVersion);
        mRefreshHostAndDns = refreshHostAndDns;
        mSavePushNotify = Preconditions.checkNotNull(savePushNotify);
    }

    /**
     * Nothing is set up here; the presenter is usable as soon as it is constructed.
     */
    @Override
    public void start() {

    }

    @Override
    public void setHostDnsIp(Context context) {
        // The context travels inside the request value; all three callbacks are empty, so the
        // refresh runs only for its effect inside the use case.
        mUseCaseHandler.execute(mRefreshHostAndDns, new RefreshHostAndDns.RequestValue(context),
                new UseCase.UseCaseCallBack<RefreshHostAndDns.ResponseValue>() {
                    @Override
                    public void onSuccess(RefreshHostAndDns.ResponseValue response) {

                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {

                    }

                    @Override
                    public void onRidNotMatch() {

                    }
                });
    }

    @Override
    public void queryNotifyVersion(long timeStamp,
                                   final QueryNotifyIsExistCallBack queryNotifyIsExistCallBack) {
        // The timestamp is passed on unchanged. DorvodexApplication supplies it in milliseconds.
        NotifyRecentVersion.RequestValue requestValue = new NotifyRecentVersion.RequestValue(timeStamp);
        mUseCaseHandler.execute(mNotifyRecentVersion, requestValue,
                new UseCase.UseCaseCallBack<NotifyRecentVersion.ResponseValue>() {
                    @Override
                    public void onSuccess(NotifyRecentVersion.ResponseValue response) {
                        // The caller's callback fires only on success; on error or rid mismatch it
                        // is never called, so the caller takes no action for that notice.
                        boolean hasExist = response.ismIsShow();
                        queryNotifyIsExistCallBack.isShow(hasExist);
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {

                    }

                    @Override
                    public void onRidNotMatch() {

                    }
                });
    }

    @Override
    public void savePushNotify(@Nullable String title, int type, @NonNull String desc, long timeStamp,
                               @NonNull String url, @Nullable String imgUrl, @Nullable String link) {
        // The seven arguments go into the request in the same order as this method's parameters;
        // whether the save succeeded is not observed.
        SavePushNotify.RequestValue requestValue = new SavePushNotify.RequestValue(title, type, desc,
                timeStamp, url, imgUrl, link);
        mUseCaseHandler.execute(mSavePushNotify, requestValue, new UseCase.UseCaseCallBack<SavePushNotify.ResponseValue>() {
            @Override
            public void onSuccess(SavePushNotify.ResponseValue response) {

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
