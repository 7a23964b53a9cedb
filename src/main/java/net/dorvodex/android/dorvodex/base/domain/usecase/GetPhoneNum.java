/*
 * Use case that loads the account from AccountRepository and turns the result into a use case
 * callback. Success yields a ResponseValue built from the account's name and gear id. A load
 * failure is passed on as onError with its code and message, and a rid mismatch is passed on as
 * onRidNotMatch. The request carries no data.
 */
package net.dorvodex.android.dorvodex.base.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;

import org.json.JSONObject;

public class GetPhoneNum extends UseCase<GetPhoneNum.RequestValue, GetPhoneNum.ResponseValue> {
    private AccountRepository mRepository;

    public GetPhoneNum(@NonNull AccountRepository repository) {
        // Fails right away with the given message if the repository is null, so a later
        // executeUseCase never runs against a null repository.
        this.mRepository = Preconditions.checkNotNull(repository, "AccountRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        mRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                // The account's name fills the ResponseValue's first slot, so getPhoneNum later
                // returns that name; the dialogInfo argument is not used.
                getUseCaseCallBack().onSuccess(new ResponseValue(account.getName(), account.getGearId()));
            }

            @Override
            public void onLoadFailed(int errorCode, String errorMsg, @Nullable JSONObject dialogInfo) {
                // The dialogInfo JSON is dropped; only the code and message reach the caller.
                getUseCaseCallBack().onError(errorCode, errorMsg);
            }

            @Override
            public void onRidNotMatch() {
                getUseCaseCallBack().onRidNotMatch();
            }
        });
    }

    /**
     * Empty marker type: the account to load comes entirely from the repository.
     */
    public static class RequestValue implements UseCase.RequestValues {

    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private String mPhoneNum;
        private String mGearId;

        public ResponseValue(String phoneNum, String gearId) {
            this.mPhoneNum = phoneNum;
            this.mGearId = gearId;
        }

        public String getPhoneNum() {
            return mPhoneNum;
        }

        public String getGearId() {
            return mGearId;
        }
    }
}
