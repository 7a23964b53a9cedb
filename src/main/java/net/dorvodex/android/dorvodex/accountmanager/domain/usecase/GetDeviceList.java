/*
 * Loads the account's devices and converts each Account into a UserDeviceItem. When the request
 * asks for it, the repository is told to refresh first. loadDeviceList then delivers the accounts
 * plus an optional dialog, and both are passed on in ResponseValue. A failure becomes onError with
 * the status code and message, and its JSON is dropped.
 */
package net.dorvodex.android.dorvodex.accountmanager.domain.usecase;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.accountmanager.domain.model.UserDeviceItem;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;

import org.json.JSONObject;

/**
 * Get Device List use case command, loads the account's devices.
 */
public class GetDeviceList extends UseCase<GetDeviceList.RequestValue,
        GetDeviceList.ResponseValue> {

    private AccountRepository mRepository;

    public GetDeviceList(AccountRepository accountRepository) {
        this.mRepository = accountRepository;
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        // The refresh call comes before loadDeviceList, so a forced refresh always precedes the
        // load it affects.
        if (requestValues.isForceRefresh()){
            mRepository.refreshDevices();
        }
        mRepository.loadDeviceList(new AccountDataSource.LoadDeviceListCallback() {
            @Override
            public void onDeviceListLoaded(List<Account> list, @Nullable
                    DialogInfo dialogInfo) {
                List<UserDeviceItem> itemList = new ArrayList<>();
                // The list must be non-null, because the for-each loop throws on null. The
                // accounts keep their order in the item list.
                for (Account account : list){
                    // Field mapping: the alias becomes the device name and the gear id becomes the
                    // device id, which is the id later given to DeleteDevice.
                    UserDeviceItem userDeviceItem = new UserDeviceItem(account.getType(), account.getAlias(), account.getGearId(), account.isManager(), account.isLocal());
                    itemList.add(userDeviceItem);
                }
                // An empty list is delivered too, so the caller drops the devices it shows.
                ResponseValue responseValue = new ResponseValue(itemList, dialogInfo);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                getUseCaseCallBack().onError(statusCode, errMsg);
            }
        });
    }


    public static final class RequestValue implements UseCase.RequestValues {

        private boolean isForceRefresh;

        public RequestValue(boolean isForceRefresh) {
            this.isForceRefresh = isForceRefresh;
        }

        public boolean isForceRefresh() {
            return isForceRefresh;
        }
    }

    /**
     * dialogInfo may be null, and the presenter shows a dialog only when one is present.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private List<UserDeviceItem> mDeviceItemList;
        private DialogInfo mDialogInfo;

        public ResponseValue(List<UserDeviceItem> deviceItemList, DialogInfo dialogInfo) {
            this.mDeviceItemList = deviceItemList;
            this.mDialogInfo = dialogInfo;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }

        public List<UserDeviceItem> getDeviceItemList() {
            return mDeviceItemList;
        }
    }
}
