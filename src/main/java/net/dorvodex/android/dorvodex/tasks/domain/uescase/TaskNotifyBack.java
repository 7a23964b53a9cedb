/*
 * Fetches a dialog for a given source string from the settings repository and hands it to the use
 * case callback. executeUseCase passes the from value to loadNotifyBack. A successful load wraps
 * the returned DialogInfo in a ResponseValue, and a failed one forwards only the error code and
 * message to onError.
 */
package net.dorvodex.android.dorvodex.tasks.domain.uescase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

import org.json.JSONObject;

public class TaskNotifyBack extends UseCase<TaskNotifyBack.RequestValue, TaskNotifyBack.ResponseValue> {
    private SettingsRepository mSettingRepository;

    /**
     * The repository is required, and a null one fails at construction through
     * Preconditions.checkNotNull.
     */
    public TaskNotifyBack(@NonNull SettingsRepository settingRepository){
        mSettingRepository = Preconditions.checkNotNull(settingRepository,"SettingsRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        // from is passed through without a check, so a null value reaches the repository as it is.
        final String from = requestValues.getFrom();

        mSettingRepository.loadNotifyBack(from, new SettingsDataSource.LoadNotifyBackDialogCallBack(){
            @Override
            public void onSuccessLoadDialog(DialogInfo dialog) {
                ResponseValue responseValue = new ResponseValue(dialog);
                getUseCaseCallBack().onSuccess(responseValue);
            }
            @Override
            public void onFailedNotifyBack(int errCode, String exString, JSONObject exNoty) {
                // The extra JSON object is not forwarded; the caller sees only the code and the
                // message string.
                getUseCaseCallBack().onError(errCode, exString);
            }

        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue{
        private DialogInfo mDialogInfo;

        /**
         * dialogInfo is not null-checked, so a null dialog from the repository still reaches
         * onSuccess inside a ResponseValue.
         */
        public ResponseValue(DialogInfo dialogInfo){
            mDialogInfo = dialogInfo;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }
    }

    public static final class RequestValue implements UseCase.RequestValues{
        /**
         * Fixed at construction; there is no setter.
         */
        private String mFrom;

        public RequestValue(String from){
            mFrom = from;
        }

        public String getFrom() {
            return mFrom;
        }
    }
}
