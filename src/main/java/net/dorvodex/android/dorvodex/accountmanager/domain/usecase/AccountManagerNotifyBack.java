/*
 * Asks the settings repository for a notify-back dialog and reports the result to the use-case
 * callback. executeUseCase passes the request's from value to loadNotifyBack and wraps a loaded
 * dialog in ResponseValue. A failure becomes onError with the status code and message. This use
 * case never reports onRidNotMatch.
 */
package net.dorvodex.android.dorvodex.accountmanager.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

import org.json.JSONObject;

/**
 * Loads the notify-back dialog for the account manager.
 */
public class AccountManagerNotifyBack extends UseCase<AccountManagerNotifyBack.RequestValue,
        AccountManagerNotifyBack.ResponseValue> {

    private SettingsRepository mSettingRepository;

    public AccountManagerNotifyBack(@NonNull SettingsRepository settingRepository) {
        // Fails fast at construction when the repository is null.
        mSettingRepository = Preconditions.checkNotNull(settingRepository, "SettingsRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        final String from = requestValues.getFrom();
        mSettingRepository.loadNotifyBack(from, new SettingsDataSource.LoadNotifyBackDialogCallBack() {
            @Override
            public void onSuccessLoadDialog(DialogInfo notifyBackDialog) {
                ResponseValue responseValue = new ResponseValue(notifyBackDialog);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onFailedNotifyBack(int statusCode, String message, JSONObject json) {
                // The failure's JSON body is dropped, so only the status code and message reach
                // the caller.
                getUseCaseCallBack().onError(statusCode, message);
            }
        });
    }

    /**
     * Holds the dialog exactly as loaded, possibly null, so callers check it before showing it.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private DialogInfo mDialogInfo;

        public ResponseValue(DialogInfo dialogInfo) {
            mDialogInfo = dialogInfo;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }
    }

    public static final class RequestValue implements UseCase.RequestValues {

        private String mFrom;

        /**
         * from is stored without a null check and is forwarded as is.
         */
        public RequestValue(String from) {
            this.mFrom = from;
        }

        public String getFrom() {
            return mFrom;
        }
    }
}
