/*
 * Use case that loads the current account from AccountRepository, optionally after asking it to
 * refresh, and reports it as an AccountMsg. The success path reads flow, nb, the end date and the
 * date flow from Account, formats the end date as a yyyy-MM-dd string and wraps the result in
 * ResponseValue. Load failures forward the code and message, and a rid mismatch is forwarded
 * through onRidNotMatch.
 */
package net.dorvodex.android.dorvodex.purchase.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.purchase.domain.model.AccountMsg;

import org.json.JSONObject;

/**
 * 获取用户信息
 */

public class GetUserInfo extends UseCase<GetUserInfo.RequestValue, GetUserInfo.ResponseValue> {

    private AccountRepository mRepository;

    public GetUserInfo(@NonNull AccountRepository repository) {
        mRepository = Preconditions.checkNotNull(repository, "repository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        if (requestValues.isForceRefresh) {
            mRepository.refreshAccount();
        }

        mRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {

                long flow = account.getFlow();
                long nb =   account.getNb();
                long endDate = account.getEndDate();
                // Only a positive end date produces a result; when it is zero or negative, neither
                // onSuccess nor onError is called for this load.
                if (endDate > 0){
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    // new Date treats endDate as milliseconds since the epoch, and
                    // SimpleDateFormat renders it in the default time zone, so the same value can
                    // show a different day in another zone.
                    String  str = df.format(new Date(endDate));
                    // The account's date flow becomes AccountMsg's limitFlow.
                    AccountMsg info = new AccountMsg(nb, account.getDateFlow(), flow, str);
                    getUseCaseCallBack().onSuccess(new ResponseValue(info));
                }
            }

            @Override
            public void onLoadFailed(int code, String errMsg, @Nullable JSONObject cache) {
                getUseCaseCallBack().onError(code, errMsg);
            }

            @Override
            public void onRidNotMatch() {
                getUseCaseCallBack().onRidNotMatch();
            }
        });
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        private AccountMsg accountMsg;

        public ResponseValue(AccountMsg accountMsg) {
            this.accountMsg = accountMsg;
        }

        public AccountMsg getAccountMsg() {
            return accountMsg;
        }
    }

    public static class RequestValue implements UseCase.RequestValues {

        private boolean isForceRefresh;

        public RequestValue(boolean isForceRefresh) {
            this.isForceRefresh = isForceRefresh;
        }

        public boolean isForceRefresh() {
            return isForceRefresh;
        }
    }
}
