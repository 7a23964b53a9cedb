/*
 * A use case that asks the account repository to send an SMS verify code to a phone number. On
 * success it sleeps for the MessageResult delay, in seconds, on whatever thread runs the
 * repository callback. It then reports freeze, interval and remain in a ResponseValue. On failure
 * it forwards the status code and message and ignores the JSON. Unlike the repository,
 * RequestValues is not checked for null.
 */
package net.dorvodex.android.dorvodex.cpverifycode.domain.usecase;

import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.MessageResult;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;

import org.json.JSONObject;

public class ChangeSendVerifyCode extends UseCase<ChangeSendVerifyCode.RequestValues, ChangeSendVerifyCode.ResponseValue> {

    private AccountRepository mRepository;

    public ChangeSendVerifyCode(AccountRepository repository) {
        mRepository = Preconditions.checkNotNull(repository, "AccountRepository is null");
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {

        // The country code goes before the phone number, the same order the presenter uses.
        mRepository.sendMessage(requestValues.getCountryCode(), requestValues.getPhoneNumber(), new AccountDataSource.SendMessageCallback() {
            @Override
            public void onSendSucceed(MessageResult msgRes, @Nullable DialogInfo dialogInfo) {
                try {
                    // The delay is in seconds and is turned into milliseconds. For example, a
                    // delay of 3 blocks for 3000 ms, and a delay of 0 returns at once.
                    Thread.sleep(msgRes.getDelay() * 1000);
                } catch (InterruptedException e) {

                }


                // Delay is not passed on; the presenter only receives freeze, interval and remain.
                getUseCaseCallBack().onSuccess(new ResponseValue(msgRes.getFreeze(), msgRes.getInterval(), msgRes.getRemain()));

            }

            @Override
            public void onSendFailed(int statusCode, String message, JSONObject json) {

                // The switch has only a default branch, so every status code, 101 included, goes
                // straight to onError.
                switch (statusCode) {
                    default:
                        getUseCaseCallBack().onError(statusCode, message);
                        break;
                }

            }
        });
    }

    /**
     * Holds the three values that the presenter passes to showSendSmsCount.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private int mFreeze;
        private double mInterval;
        private int mRemain;

        public ResponseValue(int freeze, double interval, int remain) {
            mFreeze = freeze;
            mInterval = interval;
            mRemain = remain;
        }

        public int getFreeze() {
            return mFreeze;
        }

        public double getInterval() {
            return mInterval;
        }

        public int getRemain() {
            return mRemain;
        }
    }

    /**
     * Neither value is checked for null, and both are mutable fields with no setters.
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private String mCountryCode;

        public RequestValues(String countryCode, String phoneNumber) {
            mCountryCode = countryCode;
            mPhoneNumber = phoneNumber;
        }

        public String getCountryCode() {
            return mCountryCode;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        /**
         * Declared after the getters, but assigned in the constructor just like mCountryCode.
         */
        private String mPhoneNumber;
    }
}
