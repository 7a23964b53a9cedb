/*
 * Connects the fragment's view contract to five use cases, each run through the shared
 * UseCaseHandler with a request value and a callback that forwards results to the view. The
 * constructor registers itself on the view, so the view has a presenter once this object exists.
 * Service-list and account loads send errors to errorFailed and an unmatched device to
 * onRidNotMatchRemove. The notify-back lookup only shows a dialog on success, and the channel list
 * and host IP refresh report nothing back.
 */
package net.dorvodex.android.dorvodex.purchase;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexService;
import net.dorvodex.android.dorvodex.purchase.domain.usecase.GetChannelList;
import net.dorvodex.android.dorvodex.purchase.domain.usecase.GetNotifyBack;
import net.dorvodex.android.dorvodex.purchase.domain.usecase.GetServiceList;
import net.dorvodex.android.dorvodex.purchase.domain.usecase.GetUserInfo;
import net.dorvodex.android.dorvodex.purchase.domain.usecase.RefreshBuyHostIp;

public class BuyPresenter implements BuyContract.Presenter {

    /**
     * Runs every use case below and invokes the callbacks passed with them.
     */
    private UseCaseHandler mUseCaseHandler;
    private GetServiceList mGetServiceList;
    private GetUserInfo getUserInfo;
    private GetChannelList mGetChannelList;
    private GetNotifyBack mGetNotifyBac;
    private RefreshBuyHostIp mRefreshBuyHostIp;
    private BuyContract.View mView;

    public BuyPresenter(@NonNull BuyContract.View buyView,
                        @NonNull GetUserInfo getUserInfo,
                        @NonNull UseCaseHandler useCaseHandler,
                        @NonNull GetServiceList getServiceList,
                        @NonNull GetChannelList getChannelList,
                        @NonNull GetNotifyBack getNotifyBack,
                        @NonNull RefreshBuyHostIp refreshBuyHostIp) {

        mView = Preconditions.checkNotNull(buyView, "BuyContract.View is null");
        this.getUserInfo = Preconditions.checkNotNull(getUserInfo, "GetUserInfo is null");
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler, "UseCaseHandler is null");
        mGetServiceList = Preconditions.checkNotNull(getServiceList, "GetServiceList is null");
        mGetChannelList = Preconditions.checkNotNull(getChannelList, "GetChannelList is null");
        mGetNotifyBac = Preconditions.checkNotNull(getNotifyBack, "GetNotifyBack is null");
        mRefreshBuyHostIp = Preconditions.checkNotNull(refreshBuyHostIp, "refreshBuyHostIp is null");

        // Registration comes after every argument is checked, so a null dependency throws before
        // the view ever receives this presenter.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Only account info is loaded here, not forced; the view requests the service list
        // separately.
        getAccountInfo(false);
    }

    @Override
    public void getPurchaseService(boolean isForceRefresh) {

        GetServiceList.RequestValue requestValue = new GetServiceList.RequestValue(isForceRefresh);
        mUseCaseHandler.execute(mGetServiceList, requestValue, new UseCase.UseCaseCallBack<GetServiceList.ResponseValue>() {
            @Override
            public void onSuccess(GetServiceList.ResponseValue response) {
                DorvodexService buyService = response.getBuyService();
                // The list reaches the view before any dialog, so it is updated even when a dialog
                // follows.
                mView.setPurchaseService(buyService);
                DialogInfo dialogInfo = response.getDialogInfo();
                if (dialogInfo != null) {
                    mView.showBuyServiceDialog(dialogInfo);
                }
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                mView.errorFailed(errorMsg);
            }

            @Override
            public void onRidNotMatch() {
                mView.onRidNotMatchRemove();
            }
        });
    }

    @Override
    public void getNotifyBackHtml(@NonNull String fromCode) {
        GetNotifyBack.RequestValue requestValue = new GetNotifyBack.RequestValue(fromCode);
        // Errors and unmatched-device results are ignored, so a failed lookup shows nothing.
        mUseCaseHandler.execute(mGetNotifyBac, requestValue, new UseCase.UseCaseCallBack<GetNotifyBack.ResponseValue>() {
            @Override
            public void onSuccess(GetNotifyBack.ResponseValue response) {
                DialogInfo dialogInfo = response.getDialogInfo();
                if (dialogInfo != null) {
                    mView.showBuyServiceDialog(dialogInfo);
                }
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
    public void getChannelList(boolean isForceRefresh) {
        GetChannelList.RequestValue requestValue = new GetChannelList.RequestValue(isForceRefresh);

        // No callback is passed, so no channel-list result reaches the view from here.
        mUseCaseHandler.execute(mGetChannelList, requestValue,null);

    }

    @Override
    public void getAccountInfo(boolean isRefresh) {
        GetUserInfo.RequestValue requestValue = new GetUserInfo.RequestValue(isRefresh);

        // A successful response is not used; only failures and an unmatched device reach the view.
        mUseCaseHandler.execute(getUserInfo, requestValue, new UseCase.UseCaseCallBack<GetUserInfo.ResponseValue>() {
            @Override
            public void onSuccess(GetUserInfo.ResponseValue response) {

            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                mView.errorFailed(errorMsg);
            }

            @Override
            public void onRidNotMatch() {
                mView.onRidNotMatchRemove();
            }
        });
    }

    @Override
    public void refreshBuyHostIp(@NonNull Context context) {
        // Only the application context is handed on, so the use case holds no reference to the
        // calling activity; every outcome is ignored.
        RefreshBuyHostIp.RequestValue requestValue = new RefreshBuyHostIp.RequestValue(context.getApplicationContext());
        mUseCaseHandler.execute(mRefreshBuyHostIp, requestValue, new UseCase.UseCaseCallBack<RefreshBuyHostIp.ResponseValue>() {
            @Override
            public void onSuccess(RefreshBuyHostIp.ResponseValue response) {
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
