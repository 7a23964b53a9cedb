/*
 * A use case that asks the account repository to change the user's phone number, using a country
 * code, a number and an SMS verify code. executeUseCase unpacks RequestValues, calls changePhone,
 * and turns the repository callback into the use-case callback. On success it sends an empty
 * ResponseValue and drops the returned Account. On failure it forwards the status code and message
 * and ignores the JSON body. RequestValues rejects null fields when it is constructed.
 */
package net.dorvodex.android.dorvodex.cpverifycode.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;

import org.json.JSONObject;

/**
 * 修改手机号码
 */

public class ChangePhoneNumber extends UseCase<ChangePhoneNumber.RequestValues, ChangePhoneNumber.ResponseValue> {

    private AccountRepository mAccountRepository;

    public ChangePhoneNumber(@NonNull AccountRepository accountRepository) {
        // A null repository fails here with the given message, so executeUseCase never has to
        // check for it.
        mAccountRepository = Preconditions.checkNotNull(accountRepository, "accountRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(@NonNull RequestValues requestValues) {

        String verifyCode = requestValues.getVerifyCode();
        String countryCode = requestValues.getCountryCode();
        String countNumber = requestValues.getmPhoneNumber();
        // The repository takes countryCode, number and verifyCode, in that order.
        mAccountRepository.changePhone(countryCode, countNumber, verifyCode, new AccountDataSource.ChangePhoneCallback() {
            @Override
            public void onSucceeded(@NonNull Account account) {
                // Only the fact of success is reported; the updated Account goes no further.
                getUseCaseCallBack().onSuccess(new ResponseValue());
            }

            @Override
            public void onFailed(int statusCode, final String errMsg, @Nullable JSONObject json) {
                    // Both branches forward the same call, so status 101 reaches the presenter
                    // unchanged, and there it triggers the login redirect.
                    switch (statusCode) {
                        case 101:
                            getUseCaseCallBack().onError(statusCode, errMsg);
                            break;
                        default:
                            getUseCaseCallBack().onError(statusCode, errMsg);
                            break;
                    }
            }
        });

    }

    /**
     * An immutable request: all three fields are final and checked for null.
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private final String mCountryCode;
        private final String mPhoneNumber;
        private final String mVerifyCode;

        public RequestValues(@NonNull String countryCode, @NonNull String phoneNumber, @NonNull String verifyCode) {
            mCountryCode = Preconditions.checkNotNull(countryCode, "countryCode cannot be null!");
            mPhoneNumber = Preconditions.checkNotNull(phoneNumber, "phoneNumber cannot be null!");
            mVerifyCode = Preconditions.checkNotNull(verifyCode, "verifyCode cannot be null!");
        }

        public String getCountryCode() {
            return mCountryCode;
        }

        public String getmPhoneNumber() {
            return mPhoneNumber;
        }

        public String getVerifyCode() {
            return mVerifyCode;
        }
    }

    /**
     * Carries no data; success is signalled by this value arriving at all.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

    }
}
