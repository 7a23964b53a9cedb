/*
 * Checks for a newer app version by asking SettingsRepository for update information and
 * forwarding the outcome. A loaded UpdateInfo is wrapped in a ResponseValue and passed to
 * onSuccess; a failure forwards the status code and message. executeUseCase does not read its
 * request values, which is why SettingsPresenter can pass null for them.
 */
package net.dorvodex.android.dorvodex.settings.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.UpdateInfo;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

import org.json.JSONObject;

/**
 * the use case checks if a new version is available
 */

public class UpdateApk extends UseCase<UpdateApk.RequestValue, UpdateApk.ResponseValue> {
    private SettingsRepository mSettingRepository;

    public UpdateApk(@NonNull SettingsRepository settingRepository) {
        mSettingRepository = Preconditions.checkNotNull(settingRepository, "SettingsRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        mSettingRepository.loadUpdateInfoCallback(new SettingsDataSource.LoadUpdateInfoCallback() {
            @Override
            public void onUpdateInfoLoaded(UpdateInfo updateInfo) {
                // The UpdateInfo is wrapped without inspection, so the view receives whatever the
                // repository loaded.
                ResponseValue responseValue = new ResponseValue(updateInfo);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onFailed(int statusCode, String message, JSONObject response) {
                // The JSON response of the failure is discarded; only statusCode and message reach
                // the presenter.
                getUseCaseCallBack().onError(statusCode, message);
            }
        });
    }

    public static class RequestValue implements UseCase.RequestValues {
    }


    public static class ResponseValue implements UseCase.ResponseValue {
        private UpdateInfo updateInfo;

        public ResponseValue(UpdateInfo updateInfo) {
            this.updateInfo = updateInfo;
        }


        public UpdateInfo getUpdateInfo() {
            return updateInfo;
        }

    }
}
