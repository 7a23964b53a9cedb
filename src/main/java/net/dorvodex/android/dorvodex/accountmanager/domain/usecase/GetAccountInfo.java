/*
 * Loads the account from the repository and turns it into an AccountInfo for display. Sizes are
 * formatted as unit strings, the end date becomes a yyyy-MM-dd string, and an expiry flag is
 * computed against the current time. A load failure becomes onError, and a rid mismatch is passed
 * through as onRidNotMatch. The dialog delivered with the account is not used.
 */
package net.dorvodex.android.dorvodex.accountmanager.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.accountmanager.domain.model.AccountInfo;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.json.JSONObject;

/**
 * Get Account Info use case command, loads the account and builds its view info.
 */
public class GetAccountInfo extends UseCase<GetAccountInfo.RequestValue, GetAccountInfo.ResponseValue> {

    private AccountRepository mRepository;

    public GetAccountInfo(AccountRepository accountRepository) {
        this.mRepository = accountRepository;
    }

    /**
     * This request is empty because executeUseCase never reads it, which is why the presenter can
     * pass null.
     */
    public static final class RequestValue implements UseCase.RequestValues {

    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private AccountInfo mAccountInfo;

        public ResponseValue(AccountInfo accountInfo) {
            this.mAccountInfo = accountInfo;
        }

        public AccountInfo getAccountInfo() {
            return mAccountInfo;
        }
    }

    @Override
    protected void executeUseCase(final RequestValue requestValues) {
        mRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(
                    @NonNull Account account, @Nullable DialogInfo dialogInfo)
            {
                String gearID = account.getGearId();
                String phone = account.getName();
                long limitFlowLong = account.getFlow();
                long endDate = account.getEndDate();
                long nb = account.getNb();
                boolean isEndDate = false;

                // The account counts as expired when its end date, in epoch milliseconds, has
                // passed or its dated flow is 0. For example, an endDate of 0 always lies in the
                // past, so isEndDate becomes true.
                if (System.currentTimeMillis() > endDate || account.getDateFlow() == 0){
                    isEndDate = true;
                }

                String limitFlow = DorvodexUtil.getConversionWithUnitName(limitFlowLong);

                // A new formatter is built on each load, so no SimpleDateFormat instance is shared
                // between calls; SimpleDateFormat is not thread-safe.
                final DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                // endDate is read as epoch milliseconds and formatted in the device's default time
                // zone.
                final String dateStr = df.format(new Date(endDate));

                final String dateFlow = DorvodexUtil.getConversionWithUnitName(account.getDateFlow());
                // Position decides the fields: the date string fills flowData, the converted
                // account flow fills flowPermanent, and the converted dated flow fills limitFlow.
                AccountInfo accountInfo = new AccountInfo(gearID, phone, dateStr, limitFlow, isEndDate, dateFlow, nb);
                getUseCaseCallBack().onSuccess(new ResponseValue(accountInfo));
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                getUseCaseCallBack().onError(statusCode, errMsg);
            }

            @Override
            public void onRidNotMatch() {
                getUseCaseCallBack().onRidNotMatch();
            }
        });


    }
}
