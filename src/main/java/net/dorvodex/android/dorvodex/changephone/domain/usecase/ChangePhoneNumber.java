/*
 * Sends the country number and phone number through the account repository and turns the outcome
 * into a ResponseValue of freeze, delay, interval and remain values. On a normal send it waits for
 * the reported delay before answering. On failure, status codes 103 and 109 are still reported as
 * success, read from the JSON the repository returns, and every other code becomes an error.
 */
package net.dorvodex.android.dorvodex.changephone.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.MessageResult;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;

import org.json.JSONObject;

/**
 * 点击获取验证码时 发送请求 返回相应状态
 */

public class ChangePhoneNumber extends UseCase<ChangePhoneNumber.RequestValue, ChangePhoneNumber.ResponseValue> {
    private AccountRepository mRepository;

    public ChangePhoneNumber(@NonNull AccountRepository repository) {
        mRepository = Preconditions.checkNotNull(repository,"AccountRepository is null");
    }


    @Override
    protected void executeUseCase(RequestValue requestValues) {
        mRepository.sendMessage(requestValues.getCountryNum(), requestValues.getPhoneNumber(),
                new AccountDataSource.SendMessageCallback() {
            @Override
            public void onSendSucceed(final MessageResult msgRes, @Nullable DialogInfo dialogInfo) {

                try {
                    // getDelay is taken in seconds and converted to milliseconds, so a delay of 3
                    // blocks this thread for 3000 ms before onSuccess fires. An interrupt ends the
                    // wait early, and the success is still reported.
                    Thread.sleep(msgRes.getDelay()*1000 );

                } catch (InterruptedException e) {

                }
                // The message is null on this path, so the view gets no text to show.
                getUseCaseCallBack().onSuccess(new ResponseValue(msgRes.getFreeze(),msgRes.getDelay(),
                        msgRes.getInterval(),msgRes.getRemain(),
                        null));

            }

            @Override
            public void onSendFailed(int statusCode,String message,JSONObject json) {
                // Codes 103 and 109 go to onSuccess with values parsed from the JSON and the
                // server message attached. Any other code, for example 500, goes to onError with
                // the message.
                if(statusCode != 103 && statusCode != 109 )getUseCaseCallBack().onError(statusCode,message);
                else getUseCaseCallBack().onSuccess(parseJson(json,message));
            }
        });
    }

    private ResponseValue parseJson(JSONObject jsonObject,@Nullable String msg ) {

        // optInt yields 0 for a missing or non-numeric key and optDouble yields NaN, so a JSON
        // without "interval" gives an interval of NaN.
        int freeze= jsonObject.optInt("freeze");
        int delay = jsonObject.optInt("delay");
        double interval = jsonObject.optDouble("interval");
        int remain = jsonObject.optInt("remain");
        ResponseValue responseValue = new ResponseValue(freeze,delay,interval,remain,msg);
        return responseValue;
    }

    /**
     * Holds the send outcome without setters. mShowMsg is set only when the response came from a
     * failure code that counts as success.
     */
    public static final class ResponseValue implements UseCase.ResponseValue{

        private int mFreeze ;
        private int mDelay ;
        private double mInterval ;
        private int mRemain;
        private String mShowMsg;

        public ResponseValue(int freeze,int delay,double interval,int remain,@Nullable String msg) {

            mFreeze = freeze;
            mDelay = delay;
            mInterval = interval;
            mRemain = remain;
            mShowMsg = msg;
        }

        public String getShowMsg() {
            return mShowMsg;
        }

        public int getFreeze() {
            return mFreeze;
        }

        public int getDelay() {
            return mDelay;
        }

        public double getInterval() {
            return mInterval;
        }

        public int getRemain() {
            return mRemain;
        }
    }

    public static final class RequestValue implements UseCase.RequestValues{
        private String mCountryNum;
        private String mPhoneNumber;

        public RequestValue(String countryNum,String phoneNumber){
            mCountryNum = countryNum;
            mPhoneNumber = phoneNumber;
        }

        public String getCountryNum() {
            return mCountryNum;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }
    }
}
