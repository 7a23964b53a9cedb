/*
 * Fetches a notify-back dialog from the settings repository for a caller-given source string and
 * passes it upward. The request's from value is handed to loadNotifyBack unchanged. The success
 * callback wraps the DialogInfo in a ResponseValue, and the failure callback forwards the error
 * code and message.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

import org.json.JSONObject;

public class GetNotifyBack extends UseCase<GetNotifyBack.RequestValue, GetNotifyBack.ResponseValue> {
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

        public RequestValue(String from) {
            mFrom = from;
        }

        public String getFrom() {
            return mFrom;
        }
    }

    private SettingsRepository mSettingRepository;

    public GetNotifyBack(@NonNull SettingsRepository repository) {
        // Construction fails fast with a NullPointerException when no repository is given.
        mSettingRepository = Preconditions.checkNotNull(repository, "SettingsRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValue) {
        String from = requestValue.getFrom();
        mSettingRepository.loadNotifyBack(from, new SettingsDataSource.LoadNotifyBackDialogCallBack() {
            @Override
            public void onSuccessLoadDialog(DialogInfo dialogInfo) {
                // The dialog is passed through as received; this use case does not inspect it.
                ResponseValue responseValue = new ResponseValue(dialogInfo);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onFailedNotifyBack(int errorCode, String returnMsg, JSONObject body) {
                // The JSON body is not forwarded, so callers see only the code and message.
                getUseCaseCallBack().onError(errorCode, returnMsg);
            }
        });
    }
}
