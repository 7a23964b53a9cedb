/*
 * Use case that asks the account repository to send an SMS verification code for a country number
 * and phone number, and turns the reply into ResponseValues. A normal send waits the server's
 * delay before it reports. Status codes 103 and 109 are reported as success with values parsed
 * from the error JSON. All other failures go to onError. For users marked as new by NewUserEvent,
 * every reply also logs the time since the new-user mark as an analytics event.
 */
package net.dorvodex.android.dorvodex.login.domain.usecase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.MessageResult;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.json.JSONObject;

public class GetVerificationCode extends UseCase<GetVerificationCode.RequestValue, GetVerificationCode.ResponseValues>{

    private AccountRepository mAccountRepository;

    private Context mContext;

    public GetVerificationCode(@NonNull AccountRepository accountRepository, @NonNull Context context){
        mContext = Preconditions.checkNotNull(context,"context is null");
        mAccountRepository = Preconditions.checkNotNull(accountRepository,"AccountRepository is null");
    }

    @Override
    protected void executeUseCase(final RequestValue requestValues) {


        // The "country code" passed here is the presenter's country number.
        mAccountRepository.sendMessage(requestValues.getCountryCode(), requestValues.getPhoneNumber(), new AccountDataSource.SendMessageCallback() {

            @Override
            public void onSendSucceed(MessageResult msgRes,@Nullable DialogInfo dialogInfo) {
                try {
                    // The delay is in seconds and blocks the callback's thread, so a delay of 3
                    // holds the reply for 3000 ms.
                    Thread.sleep(msgRes.getDelay() * 1000);
                } catch (InterruptedException e) {
                    ;
                }
                // NewUserLogin and NewUser are written by NewUserEvent; if no load failure has run
                // there, the flag defaults to false and no timing is logged.
                boolean isNewUser = SharePreFile.getBoolean(mContext.getApplicationContext(),"NewUserLogin",false);
                if(isNewUser){
                    long mSendBack = System.currentTimeMillis();
                    SharePreFile.putLong(mContext.getApplicationContext(),"SendSMS",mSendBack);
                    // With NewUser stored at 1000 and the reply at 4500, the logged time is 3500
                    // ms. A stored 0 means no start time, and nothing is logged.
                    long mNewUser = SharePreFile.getLong(mContext.getApplicationContext(),"NewUser",0);
                    if(mNewUser != 0){
                        long mSendSmsTiming = mSendBack - mNewUser;
                        Answers.getInstance().logCustom(
                                new CustomEvent("SendSMS")
                                        .putCustomAttribute("time", mSendSmsTiming)
                                        .putCustomAttribute("result", "success")
                        );
                    }
                }
                ResponseValues responseValue = new ResponseValues(
                        msgRes.getFreeze(),
                        msgRes.getDelay(),
                        msgRes.getInterval(),
                        msgRes.getRemain(), null);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onSendFailed(int statusCode, String msg, JSONObject json) {
                boolean isNewUser = SharePreFile.getBoolean(mContext.getApplicationContext(),"NewUserLogin",false);
                if(isNewUser){
                    long mSendBack = System.currentTimeMillis();
                    SharePreFile.putLong(mContext.getApplicationContext(),"SendSMS",mSendBack);
                    long mNewUser = SharePreFile.getLong(mContext.getApplicationContext(),"NewUser",0);
                    if(mNewUser != 0){
                        long mSendSmsTiming = mSendBack - mNewUser;
                        Answers.getInstance().logCustom(
                                new CustomEvent("SendSMS")
                                        .putCustomAttribute("time", mSendSmsTiming)
                                        .putCustomAttribute("result", "ErrorCode " + String.valueOf(statusCode))
                        );
                    }
                }
                // These two status codes are still passed on as success, with freeze, delay,
                // interval and remain read from the error JSON and msg kept as the message to
                // show. Every other code goes to onError.
                if(statusCode == 103 || statusCode == 109){
                    getUseCaseCallBack().onSuccess(parseJson(json, msg));
                }
                else{
                    getUseCaseCallBack().onError(statusCode, msg);
                }

            }
        });

    }

    /**
     * Missing int fields become 0 through optInt, and a missing interval becomes NaN through
     * optDouble. A null jsonObject would throw here.
     */
    private ResponseValues parseJson(JSONObject jsonObject,@Nullable String msg){
        int freeze = jsonObject.optInt("freeze");
        int delay = jsonObject.optInt("delay");
        double interval = jsonObject.optDouble("interval");
        int remain = jsonObject.optInt("remain");
        ResponseValues responseValue = new ResponseValues(freeze, delay, interval, remain, msg);
        return responseValue;
    }


    public static final class RequestValue implements UseCase.RequestValues{

        private String mCountryCode;
        private String mPhoneNumber;

        public RequestValue(String countryCode,String phoneNumber){
            mCountryCode = countryCode;
            mPhoneNumber = phoneNumber;
        }

        public String getCountryCode() {
            return mCountryCode;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

    }

    public static final class ResponseValues implements UseCase.ResponseValue{
        private int mFreeze;
        private int mDelay;
        private double mInterval;
        private int mRemain;
        private String mShowMsg;


        /**
         * Private, so these values can only be built inside this use case, either from a
         * MessageResult or from parseJson.
         */
        private ResponseValues(int freeze, int delay, double interval, int remain,@Nullable String msg){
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
}
