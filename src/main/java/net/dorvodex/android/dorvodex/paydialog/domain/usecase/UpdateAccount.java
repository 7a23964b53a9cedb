/*
 * Runs the account refresh and load through the repository and turns the loaded account into a
 * DorvodexAccount for the use-case callback. executeUseCase calls refreshAccount and then
 * loadAccount. The load callback passes each of its three outcomes to the matching use-case
 * callback: success, error, or rid mismatch. The request value carries no data.
 */
package net.dorvodex.android.dorvodex.paydialog.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexAccount;

import org.json.JSONObject;

/**
 * Loads the account and hands it to the caller as a DorvodexAccount, with the end date turned into
 * a yyyy-MM-dd string.
 */
public class UpdateAccount extends UseCase<UpdateAccount.RequestValue, UpdateAccount.ResponseValue> {
    private AccountRepository mRepository;

    public UpdateAccount(@NonNull AccountRepository repository) {
        // Fails at construction with the message "repository is null" instead of at the first
        // execute.
        mRepository = Preconditions.checkNotNull(repository, "repository is null");
    }

    @Override
    protected void executeUseCase(final RequestValue values) {
        mRepository.refreshAccount();
        mRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo info) {
                long flow = account.getFlow();
                long nb = account.getNb();
                long endDate = account.getEndDate();
                // Date(long) reads endDate as milliseconds since the epoch, and the formatter uses
                // the device's default time zone. So an endDate of 0 gives "1970-01-01" in any
                // zone from UTC to UTC+8, but "1969-12-31" in zones west of UTC.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                Date date = new Date(endDate);
                String dateStr = df.format(date);
                DorvodexAccount accountInfo = new DorvodexAccount(
                        nb, account.getDateFlow(), flow, dateStr);
                getUseCaseCallBack().onSuccess(new ResponseValue(accountInfo));
            }

            @Override
            public void onLoadFailed(int responseCode, String errMsg, @Nullable JSONObject jsonObject) {
                // Only the code and the message are passed on; the JSON body is dropped.
                getUseCaseCallBack().onError(responseCode, errMsg);
            }

            @Override
            public void onRidNotMatch() {
                getUseCaseCallBack().onRidNotMatch();
            }
        });
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private DorvodexAccount mAccount;

        public ResponseValue(DorvodexAccount account) {
            mAccount = account;
        }

        public DorvodexAccount getAccount() {
            return mAccount;
        }
    }

    public static class RequestValue implements UseCase.RequestValues {
    }
}
