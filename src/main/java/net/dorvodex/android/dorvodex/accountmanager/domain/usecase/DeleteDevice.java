/*
 * Removes one device, identified by its id, through the account repository. executeUseCase calls
 * removeDevice and maps its two outcomes to the use-case callback: success becomes an empty
 * ResponseValue, and failure becomes onError with the status code and message. There is no
 * rid-mismatch path here.
 */
package net.dorvodex.android.dorvodex.accountmanager.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;

import org.json.JSONObject;

/**
 * Delete device use case command, removes a device from the account.
 */
public class DeleteDevice extends UseCase<DeleteDevice.RequestValue, DeleteDevice.ResponseValue> {

    private AccountRepository mRepository;

    public DeleteDevice(AccountRepository accountRepository) {
        this.mRepository = accountRepository;
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        mRepository.removeDevice(requestValues.getDeviceId(), new AccountDataSource.RemoveDeviceCallback() {
            @Override
            public void onDeviceRemoved() {
                getUseCaseCallBack().onSuccess(new ResponseValue());
            }

            @Override
            public void onRemoveFailed(int statusCode, String errMsg
                    , @Nullable JSONObject json) {
                // The failure JSON is discarded; the caller gets only the status code and message.
                getUseCaseCallBack().onError(statusCode, errMsg);
            }
        });
    }

    /**
     * Carries no data, because the success call itself is the whole result.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
    }


    public static final class RequestValue implements UseCase.RequestValues {

        private String mDeviceId;

        public RequestValue(@NonNull String deviceId) {
            // A null id throws when the request is created, before the use case runs.
            this.mDeviceId = Preconditions.checkNotNull(deviceId, "Device Id is null");
        }

        public String getDeviceId() {
            return mDeviceId;
        }
    }
}
