/*
 * Use case that loads the user-centre notification dialog for a given source code. executeUseCase
 * passes the request's fromCode to SettingsRepository.loadNotifyBack and turns the asynchronous
 * answer into a use case result. On success it delivers a DialogInfo wrapped in ResponseValue; on
 * failure it delivers the error code and message.
 */
package net.dorvodex.android.dorvodex.purchase.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

import org.json.JSONObject;

/**
 * 获取用户中心通知
 */

public class GetNotifyBack extends UseCase<GetNotifyBack.RequestValue, GetNotifyBack.ResponseValue> {

    private SettingsRepository mSettingsRepository;

    public GetNotifyBack(@NonNull SettingsRepository settingsRepository){
        // Rejects a null repository at construction rather than at the first execute.
        mSettingsRepository = Preconditions.checkNotNull(settingsRepository,"SettingsRepository is null");
    }
    @Override
    protected void executeUseCase(RequestValue requestValues) {
        String fromCode = requestValues.getFromCode();
        mSettingsRepository.loadNotifyBack(fromCode, new SettingsDataSource.LoadNotifyBackDialogCallBack() {
            @Override
            public void onSuccessLoadDialog(DialogInfo notifyBackDialog) {
                ResponseValue responseValue = new ResponseValue(notifyBackDialog);
                // getUseCaseCallBack is read inside the repository callback, at the moment the
                // result arrives.
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onFailedNotifyBack(int errorCode, String message, JSONObject json) {
                // Only the code and message are forwarded; the JSON payload is not passed to the
                // caller.
                getUseCaseCallBack().onError(errorCode,message);
            }
        });
    }

    public static class RequestValue implements UseCase.RequestValues{

        /**
         * Passed to the repository unchanged; null is not checked here.
         */
        private String fromCode;

        public RequestValue(String fromCode) {
            this.fromCode = fromCode;
        }

        public String getFromCode() {
            return fromCode;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue{

        private DialogInfo mDialogInfo;

        public ResponseValue(DialogInfo dialogInfo) {
            mDialogInfo = dialogInfo;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }
    }
}
