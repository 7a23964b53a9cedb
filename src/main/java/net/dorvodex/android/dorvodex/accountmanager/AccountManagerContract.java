/*
 * Declares the two sides of the account manager MVP pair. The presenter is asked to refresh the
 * device list, delete a device by ID or send a notify-back command. The view receives account
 * details, the device list, delete results, the bound device count, dialog data and errors.
 */
package net.dorvodex.android.dorvodex.accountmanager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.accountmanager.domain.model.UserDeviceItem;
import net.dorvodex.android.dorvodex.data.DialogInfo;

/**
 * 账户管理 MVP 模式 Contract
 */

public interface AccountManagerContract {

    interface View extends BaseView<Presenter> {

        void accountInfo(@NonNull String name,
                         @NonNull String email,
                         @NonNull String authToken,
                         @NonNull String phone,
                         boolean isVerifyEmail,
                         @NonNull String accountType,
                         long timeToDie);

        void getDeviceList(List<UserDeviceItem> deviceList);

        /**
         * errorMsg may be null here and in onError, so views must handle a code with no message.
         */
        void deleteDeviceResponse(int code, @Nullable String errorMsg);

        void bindDeviceNum(int inUseNum);

        void showDeviceListDialog(@NonNull DialogInfo dialogInfo);

        void onError(int code, @Nullable String errorMsg);

        /**
         * View-side end of the use case callback of the same name.
         */
        void ridNotMatch();

    }

    interface Presenter extends BasePresenter {

        void refreshDeviceList(boolean showUI);

        void deleteDeviceItem(@NonNull String deviceID);

        void getNotifyBack(@NonNull String command);
    }
}
