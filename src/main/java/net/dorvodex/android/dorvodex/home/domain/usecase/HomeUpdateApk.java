/*
 * Asks the settings repository for update information and passes it upward without change. Success
 * wraps the UpdateInfo in a ResponseValue; failure forwards the error code and message and drops
 * the JSON body.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.UpdateInfo;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

import org.json.JSONObject;

public class HomeUpdateApk extends UseCase<HomeUpdateApk.RequestValue, HomeUpdateApk.ResponseValue> {
    private SettingsRepository mSettingRepository;
    public HomeUpdateApk(@NonNull SettingsRepository repository) {
        // A null repository fails here with a NullPointerException carrying this message.
        mSettingRepository = Preconditions.checkNotNull(repository,"SettingsRepository is null");
    }


    @Override
    protected void executeUseCase(RequestValue requestValues) {
        mSettingRepository.loadUpdateInfoCallback(new SettingsDataSource.LoadUpdateInfoCallback() {
            @Override
            public void onUpdateInfoLoaded(UpdateInfo updateInfo) {
                HomeUpdateApk.ResponseValue responseValue = new HomeUpdateApk.ResponseValue(updateInfo);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onFailed(int errorCode, @Nullable String returnMessage, @Nullable JSONObject seaFood) {
                // The message is annotated nullable and forwarded as is, so onError can receive
                // null.
                getUseCaseCallBack().onError(errorCode, returnMessage);
            }
        });
    };

    /**
     * Carries no data; unlike the request classes of the other use cases here, it is not final, so
     * it can be subclassed.
     */
    public static class RequestValue implements UseCase.RequestValues {

    };

    public static class ResponseValue implements UseCase.ResponseValue {
        private UpdateInfo updateInfo;

        public ResponseValue(UpdateInfo updateInfo) {
            this.updateInfo = updateInfo;
        }

        public UpdateInfo getUpdateInfo() {
            return updateInfo;
        }
    };

}
