/*
 * Requests an SMS verification code for a country code and phone number, and reports the server's
 * freeze, interval and remaining values. On success the callback blocks for the delay the server
 * returns before reporting. When the "NewUserLogin" flag is set, both outcomes store the current
 * time under "SendSMS", which LoginAccount reads later. Both outcomes also log the time elapsed
 * since the "NewUser" timestamp.
 */
package net.dorvodex.android.dorvodex.verifycode.domain.usecase;

import android.content.Context;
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

public class SendSmsVerifyCode extends UseCase<SendSmsVerifyCode.RequestValues,SendSmsVerifyCode.ResponseValue>{

    private AccountRepository mRepository;

    private Context mContext;

    /**
     * Both arguments are checked with Preconditions.checkNotNull, which throws
     * NullPointerException with the message when either is null.
     */
    public SendSmsVerifyCode(AccountRepository repository, Context context) {
        mContext = Preconditions.checkNotNull(context,"context is null");
        mRepository = Preconditions.checkNotNull(repository,"AccountRepository is null");
    }

    @Override
    protected void executeUseCase(final SendSmsVerifyCode.RequestValues requestValues) {
        mRepository.sendMessage(requestValues.getCountryCode(), requestValues.getPhoneNumber(), new AccountDataSource.SendMessageCallback() {
            @Override
            public void onSendSucceed(MessageResult msgRes, @Nullable DialogInfo dialogInfo) {
                // wait for the delay (in seconds) given by the server before reporting success
                try {
                    // Delay is multiplied into milliseconds, so 3 gives 3000 ms. An interruption
                    // is swallowed and success is still reported, just sooner.
                    Thread.sleep(msgRes.getDelay() * 1000);
                }catch (InterruptedException e){

                }
                // The flag is only read here; LoginAccount is the code that clears it.
                boolean isNewUser = SharePreFile.getBoolean(mContext.getApplicationContext(),"NewUserLogin",false);

                if(isNewUser){
                    long mSendBack = System.currentTimeMillis();
                    SharePreFile.putLong(mContext.getApplicationContext(),"SendSMS",mSendBack);
                    long mSignUpBack = SharePreFile.getLong(mContext.getApplicationContext(),"NewUser",0);
                    // 0 is the default when no "NewUser" time was stored, and then no event is
                    // logged. For example, NewUser 5000 and now 20000 log time 15000.
                    if(mSignUpBack != 0 ) {
                        long time = mSendBack - mSignUpBack;

                        Answers.getInstance().logCustom(new CustomEvent("SendSMS")
                                .putCustomAttribute("time",time)
                                .putCustomAttribute("result","success"));
                    }
                }
                getUseCaseCallBack().onSuccess(new ResponseValue(msgRes.getFreeze(), msgRes.getInterval(), msgRes.getRemain()));
            }

            @Override
            public void onSendFailed(int statusCode, String message, JSONObject json) {
                // Failures also overwrite "SendSMS", so LoginAccount measures from the most recent
                // send attempt whether or not it succeeded.
                boolean isNewUser = SharePreFile.getBoolean(mContext.getApplicationContext(),"NewUserLogin",false);
                if(isNewUser){
                    long mSendBack = System.currentTimeMillis();
                    SharePreFile.putLong(mContext.getApplicationContext(),"SendSMS",mSendBack);
                    long mSignUpBack = SharePreFile.getLong(mContext.getApplicationContext(),"NewUser",0);
                    if(mSignUpBack != 0 ) {
                        long time = mSendBack - mSignUpBack;
                        Answers.getInstance().logCustom(new CustomEvent("SendSMS")
                                .putCustomAttribute("time",time)
                                .putCustomAttribute("result","ErrorCode "+String.valueOf(statusCode)));
                    }
                }
                // The switch has only a default case, so every status code reaches onError with
                // the server's message.
                switch (statusCode){
                    default:
                        getUseCaseCallBack().onError(statusCode,message);
                        break;
                }


            }
        });
    }


    /**
     * No null checks are made; both values go straight to sendMessage.
     */
    public static final class RequestValues implements UseCase.RequestValues{

        private String mCountryCode;
        private String mPhoneNumber;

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
    }

    /**
     * Values are copied unchanged from the MessageResult, and their units are whatever the server
     * supplies.
     */
    public static final class ResponseValue implements UseCase.ResponseValue{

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
}
