/*
 * Connects the account-manager view to four use cases: each public method builds a request, hands
 * the use case to the shared UseCaseHandler, and routes the callback's success, error or
 * rid-mismatch result back to the view. The constructor must run first, since it null-checks every
 * dependency and registers this presenter with the view. start loads account info, and
 * refreshDeviceList loads the devices and records their count in mDeviceSize. deleteDeviceItem
 * then lowers that count on each successful delete, so the count shown after deletes depends on an
 * earlier device load.
 */
package net.dorvodex.android.dorvodex.accountmanager;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.accountmanager.domain.model.AccountInfo;
import net.dorvodex.android.dorvodex.accountmanager.domain.model.UserDeviceItem;
import net.dorvodex.android.dorvodex.accountmanager.domain.usecase.AccountManagerNotifyBack;
import net.dorvodex.android.dorvodex.accountmanager.domain.usecase.DeleteDevice;
import net.dorvodex.android.dorvodex.accountmanager.domain.usecase.GetAccountInfo;
import net.dorvodex.android.dorvodex.accountmanager.domain.usecase.GetDeviceList;
import net.dorvodex.android.dorvodex.data.DialogInfo;

/**
 * Listens to user actions from the UI ({@link AccountManagerFragment}), retrieves the data and updates the
 * UI as required.
 */
public class AccountManagerPresenter implements AccountManagerContract.Presenter {

    private AccountManagerContract.View mView;
    private GetAccountInfo getAccountInfo;
    private GetDeviceList mGetDeviceList;
    private DeleteDevice mDeleteDevice;
    private AccountManagerNotifyBack mNotifyBack;
    /**
     * Last device list delivered by a successful load; it is replaced on every load and is not
     * changed by deletes.
     */
    private List<UserDeviceItem> deviceItemList;
    private UseCaseHandler mUseCaseHandler;
    /**
     * Device count pushed to the view. It is set from the last loaded list (0 when that list is
     * null) and lowered by one on each successful delete, never below zero.
     */
    private int mDeviceSize = 0;

    public AccountManagerPresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull AccountManagerContract.View view,
                                   @NonNull GetAccountInfo getAccountInfo, @NonNull GetDeviceList getDeviceList, @NonNull DeleteDevice deleteDevice, @NonNull AccountManagerNotifyBack notifyBack) {
        // Each checkNotNull throws with its message at construction, so a missing dependency fails
        // here rather than inside a later callback.
        mView = Preconditions.checkNotNull(view, "AccountManagerFragment View is null");
        this.getAccountInfo = Preconditions.checkNotNull(getAccountInfo, "GetAccountInfo is null");
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler, "UseCaseHandler is null");
        mGetDeviceList = Preconditions.checkNotNull(getDeviceList, "GetDeviceList is null");
        mDeleteDevice = Preconditions.checkNotNull(deleteDevice, "DeleteDevice is null");
        mNotifyBack = Preconditions.checkNotNull(notifyBack, "AccountManagerNotifyBack is null");
        // Registers with the view only after every field is assigned, so a view that calls back
        // into the presenter right away finds it ready.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

        // GetAccountInfo reads no request data, so null is passed as the request value.
        mUseCaseHandler.execute(getAccountInfo, null,
                new UseCase.UseCaseCallBack<GetAccountInfo.ResponseValue>() {
                    @Override
                    public void onSuccess(GetAccountInfo.ResponseValue response) {
                        AccountInfo accountInfo = response.getAccountInfo();
                        // Unpacks the AccountInfo into separate arguments, so the response must
                        // carry a non-null AccountInfo or this line throws.
                        mView.accountInfo(accountInfo.getPhone(), accountInfo.getGearID(), accountInfo.getFlowData(), accountInfo.getFlowPermanent(),
                                accountInfo.isEndDate(), accountInfo.getLimitFlow(), accountInfo.getNb());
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
     * Shared loader behind refreshDeviceList; isForceRefresh is passed through so GetDeviceList
     * can ask the repository to refresh before loading.
     */
    private void getInitData(boolean isForceRefresh){
        GetDeviceList.RequestValue requestValue = new GetDeviceList.RequestValue(isForceRefresh);
        mUseCaseHandler.execute(mGetDeviceList, requestValue,
                new UseCase.UseCaseCallBack<GetDeviceList.ResponseValue>() {
                    @Override
                    public void onSuccess(GetDeviceList.ResponseValue response) {
                        deviceItemList = response.getDeviceItemList();
                        // The count is kept apart from the list so deletes can adjust it without a
                        // reload; for example, a 3-item response sets it to 3.
                        mDeviceSize = deviceItemList == null ? 0 : deviceItemList.size();
                        // The list and the count are pushed even when empty, so removed
                        // devices leave the view.
                        if (deviceItemList != null){
                            mView.getDeviceList(deviceItemList);
                            mView.bindDeviceNum(deviceItemList.size());
                        }
                        // A dialog returned with the list is shown after the list and count are
                        // bound; null means there is no dialog.
                        DialogInfo dialogInfo = response.getDialogInfo();
                        if (dialogInfo != null) {
                            mView.showDeviceListDialog(dialogInfo);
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

    @Override
    public void refreshDeviceList(boolean isForceRefresh) {
        getInitData(isForceRefresh);
    }

    @Override
    public void deleteDeviceItem(@NonNull String gearID) {
        // RequestValue throws on a null gearID, so nothing is executed for a missing id.
        DeleteDevice.RequestValue requestValue = new DeleteDevice.RequestValue(gearID);
        mUseCaseHandler.execute(mDeleteDevice, requestValue,
                new UseCase.UseCaseCallBack<DeleteDevice.ResponseValue>() {
                    @Override
                    public void onSuccess(DeleteDevice.ResponseValue response) {
                        // Example: with 3 loaded devices, one successful delete shows 2. If no
                        // list was loaded, the count stays 0 and nothing is pushed.
                        if (mDeviceSize != 0){
                            mDeviceSize--;
                            mView.bindDeviceNum(mDeviceSize);
                        }
                        // Success goes through the same view method as failure, marked by code 0
                        // and an empty message.
                        mView.deleteDeviceResponse(0, "");
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.deleteDeviceResponse(stateCode, errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.ridNotMatch();
                    }
                });

    }

    @Override
    public void getNotifyBack(@NonNull String from) {
        // from is passed unchanged through the use case to the settings repository.
        AccountManagerNotifyBack.RequestValue requestValue = new AccountManagerNotifyBack.RequestValue(from);
        mUseCaseHandler.execute(mNotifyBack, requestValue,
                new UseCase.UseCaseCallBack<AccountManagerNotifyBack.ResponseValue>() {
                    @Override
                    public void onSuccess(AccountManagerNotifyBack.ResponseValue response) {
                        DialogInfo dialogInfo = response.getDialogInfo();
                        if (dialogInfo != null) {
                            mView.showDeviceListDialog(dialogInfo);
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
}
