/*
 * Asks the settings repository for dialog information tied to a "from" value and returns it to the
 * use case callback. executeUseCase passes the string from RequestValue to loadNotifyBack. On
 * success, the DialogInfo is wrapped in ResponseValue and passed to onSuccess. On failure, the
 * response code and text go to onError.
 */
package net.dorvodex.android.dorvodex.messagecenter.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

import org.json.JSONObject;

public class UrlNotifyBack extends UseCase<UrlNotifyBack.RequestValue,UrlNotifyBack.ResponseValue>  {
    private SettingsRepository mSettingsRepository;

    public UrlNotifyBack(@NonNull SettingsRepository settingsRepository) {
        mSettingsRepository = Preconditions.checkNotNull(settingsRepository,"SettingsRepository is null");
    }

    @Override
    protected void executeUseCase(UrlNotifyBack.RequestValue requestValues) {
        String from = requestValues.getFrom();
        // The from string is passed through unchecked, so a null value in RequestValue reaches the
        // repository as null.
        mSettingsRepository.loadNotifyBack(from, new SettingsDataSource.LoadNotifyBackDialogCallBack() {
            @Override
            public void onSuccessLoadDialog(DialogInfo dialogInfo) {
                UrlNotifyBack.ResponseValue responseValue = new ResponseValue(dialogInfo);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onFailedNotifyBack(int responseCode, String response, JSONObject jsonObject) {
                    // Only the code and response text are forwarded; the JSONObject argument is
                    // discarded.
                    getUseCaseCallBack().onError(responseCode,response);
            }
        });

    }

    public static final class RequestValue implements UseCase.RequestValues{
        private String mFrom;

        public RequestValue(String from) {
            mFrom = from;
        }
        public String getFrom() {
            return mFrom;
        }
    }
    public static final class ResponseValue  implements UseCase.ResponseValue{
        private DialogInfo mDialogInfo;

        /**
         * Unlike the notification use cases, there is no null check here, so whatever the
         * repository delivers, null included, is stored and returned by getDialogInfo.
         */
        public ResponseValue(DialogInfo dialogInfo) {
            mDialogInfo = dialogInfo;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }
    }
}
