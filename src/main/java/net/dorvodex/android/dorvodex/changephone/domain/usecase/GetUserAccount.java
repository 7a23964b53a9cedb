/*
 * Loads the stored account from the repository and reports its name as the phone number. Failures
 * and rid mismatches are passed unchanged to the caller's callback.
 */
package net.dorvodex.android.dorvodex.changephone.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;

import org.json.JSONObject;

public class GetUserAccount extends UseCase<GetUserAccount.RequestValue,GetUserAccount.ResponseValue> {
    private AccountRepository mRepository;

    public GetUserAccount(AccountRepository accountRepository) {
        mRepository = Preconditions.checkNotNull(accountRepository,"AccountRepository is null");

    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        mRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account,@Nullable DialogInfo dialogInfo) {
                // The phone number reported to the caller is account.getName(), and the presenter
                // shows this value as the current phone.
                ResponseValue responseValue = new ResponseValue(account.getName());
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onLoadFailed(int statusCode,String errMsg,@Nullable JSONObject rawJson) {
                // Status code and message are forwarded as they are.
                getUseCaseCallBack().onError(statusCode,errMsg);
            }

            @Override
            public void onRidNotMatch() {
                // Forwarded so the caller can react; the presenter hands it on to its view.
                getUseCaseCallBack().onRidNotMatch();
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue{
        private String mPhoneNum ;
        public ResponseValue(String phoneNum) {
            mPhoneNum = phoneNum;
        }

        public String getPhoneNum() {
            return mPhoneNum;
        }
    }

    /**
     * Carries no data, and the presenter passes null in its place.
     */
    public static final class RequestValue implements UseCase.RequestValues{

    }


}
