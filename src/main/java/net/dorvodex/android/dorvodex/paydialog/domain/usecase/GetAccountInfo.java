/*
 * Use case that loads the account from an AccountRepository and passes on only its nb value. Each
 * of the three repository outcomes maps to one UseCase callback: a loaded account gives onSuccess,
 * a load failure gives onError with status and message, and a rid mismatch is forwarded as
 * onRidNotMatch.
 */
package net.dorvodex.android.dorvodex.paydialog.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;

import org.json.JSONObject;

public class GetAccountInfo extends UseCase<GetAccountInfo.RequestValue, GetAccountInfo.ResponseValue> {
    private AccountRepository mRepository;

    public GetAccountInfo(@NonNull AccountRepository repository) {
        mRepository = Preconditions.checkNotNull(repository, "AccountRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        mRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo infoList) {
                // Only nb is kept; the rest of the account and the DialogInfo are not passed on.
                long nb = account.getNb();
                ResponseValue responseValue = new ResponseValue(nb);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onLoadFailed(int status, String errMsg, @Nullable JSONObject json) {
                getUseCaseCallBack().onError(status,errMsg);
            }

            @Override
            public void onRidNotMatch() {
                getUseCaseCallBack().onRidNotMatch();
            }
        });
    }

    /**
     * Empty because the load takes no parameters.
     */
    public static final class RequestValue implements UseCase.RequestValues {
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        /**
         * Holds the account's nb value as a long, unchanged.
         */
        private long mUseNB;

        public ResponseValue(long nb) {
            mUseNB = nb;
        }

        public long getUseNB() {
            return mUseNB;
        }

    }
}
