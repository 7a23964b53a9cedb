/*
 * Logs in or migrates an account using a phone number and SMS verification code, and reports the
 * outcome through the use case callback. Execution asks the repository to refresh and then load
 * the stored account. The loaded state decides whether to finish at once, migrate, or log in.
 * Login and migrate failures with status 101 or 107 recover by reloading the account or by falling
 * back to login. Login outcomes for a new user record timing against the "SendSMS" timestamp that
 * SendSmsVerifyCode writes, with "NewUserLogin" as the shared flag.
 */
package net.dorvodex.android.dorvodex.verifycode.domain.usecase;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.json.JSONObject;

public class LoginAccount extends UseCase<LoginAccount.RequestValues,LoginAccount.ResponseValue>{

    private AccountRepository mAccountRepository;
    /**
     * Used only to reach the application context for preferences and for the analytics loggers.
     */
    private Context mContext;

    /**
     * Both arguments go through Preconditions.checkNotNull, so a null throws NullPointerException
     * with the given message before any field is set.
     */
    public LoginAccount(@NonNull AccountRepository accountRepository, @NonNull Context context) {

        mContext = Preconditions.checkNotNull(context,"context is null");
        mAccountRepository = Preconditions.checkNotNull(accountRepository, "accountRepository is null");
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {

        // String.valueOf on a String reference yields the text "null" instead of throwing, so a
        // null country code or verify code reaches the repository as that literal.
        final String countryCode = String.valueOf(requestValues.getCountryCode());
        final String phoneNumber = requestValues.getPhoneNumber();
        final String verifyCode = String.valueOf(requestValues.getVerifyCode());
        final String androidId = requestValues.getAndroidId();

        // refreshAccount is called right before loadAccount, and every branch below depends on
        // what that load delivers.
        mAccountRepository.refreshAccount();
        mAccountRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                // Branch table: force 0 and bound ends with an empty success message and no
                // network call, bound with any other force migrates, and unbound logs in; for
                // example force 1 with isBind true goes to migrate.
                if(account.getForce() == 0 && account.isBind()) {
                    DorvodexLogger.debugAndSave("已经是手机账户 onSuccess : force : "+account.getForce());
                    getUseCaseCallBack().onSuccess(new ResponseValue(""));
                }else if(account.isBind()){
                    migrate(countryCode,phoneNumber,verifyCode,androidId);

                }else{
                    login(countryCode,phoneNumber,verifyCode,androidId);

                }
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                // Status -40 is treated as having no stored account and falls through to login;
                // any other status goes to onError unchanged.
                if(statusCode == -40) {
                    DorvodexLogger.debugAndSave("本地没有info信息");
                    login(countryCode,phoneNumber,verifyCode,androidId);
                }else {
                    getUseCaseCallBack().onError(statusCode,errMsg);

                }
            }

            @Override
            public void onRidNotMatch() {
                DorvodexLogger.debugAndSave("本地存在账户信息,登录时账户不匹配, 重新登录");
                login(countryCode,phoneNumber,verifyCode,androidId);
            }
        });
    }

    /**
     * Shared by the unbound, -40 and mismatch paths, and by migrate's 101 fallback, so every route
     * that logs in ends in this callback handling.
     */
    private void login(String countryCode, String phoneNumber, String verifyCode,String androidId){
        mAccountRepository.login(countryCode, phoneNumber, verifyCode, androidId, new AccountDataSource.LoginCallback() {
            @Override
            public void onSucceeded(@NonNull Account account, String msg, @Nullable DialogInfo dialogInfo) {
                // First-login bookkeeping: the current time is saved under "SignUp", and the gap
                // since "SendSMS" is logged. For example, SendSMS 1000 and now 61000 give time
                // 60000 ms.
                boolean isNewUserLogin = SharePreFile.getBoolean(mContext.getApplicationContext(),"NewUserLogin",false);
                if(isNewUserLogin){
                    long mSignUpBack = System.currentTimeMillis();
                    SharePreFile.putLong(mContext.getApplicationContext(),"SignUp",mSignUpBack);
                    long mSendMessageBack = SharePreFile.getLong(mContext.getApplicationContext(),"SendSMS",0);
                    // A stored value of 0 is the default when no SMS time was saved, and in that
                    // case the sign-up event is skipped.
                    if(mSendMessageBack != 0 && mSignUpBack > 0 ) {
                        long time = mSignUpBack - mSendMessageBack;
                        Answers.getInstance().logSignUp(new SignUpEvent()
                                .putMethod("login")
                                .putSuccess(true)
                                .putCustomAttribute("time",time)
                                .putCustomAttribute("result","success"));
                    }
                    // Cleared only on this success path and on the 101 path below, so a later
                    // successful login does not log another sign-up.
                    SharePreFile.putBoolean(mContext.getApplicationContext(),"NewUserLogin",false);

                }

                // Each analytics call is wrapped on its own, so an exception from either one still
                // lets the success callback run.
                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.LOGIN, params);
                }catch (Exception e){

                }
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                }catch (Exception e){

                }
                DorvodexLogger.debugAndSave("login success");

                getUseCaseCallBack().onSuccess(new ResponseValue(msg));
            }

            @Override
            public void onFailed(int statusCode, final String errMsg, @Nullable JSONObject json) {
                // Failures log the same timing but neither write "SignUp" nor clear the flag. The
                // success attribute is true only for status 0 through 9, so 5 is true and 101 is
                // false.
                boolean isNewUserLogin = SharePreFile.getBoolean(mContext.getApplicationContext(),"NewUserLogin",false);
                if(isNewUserLogin){
                    long mSignUpBack = System.currentTimeMillis();
                    long mSendMessageBack = SharePreFile.getLong(mContext.getApplicationContext(),"SendSMS",0);
                    if(mSendMessageBack != 0 && mSignUpBack > 0 ) {
                        long time = mSignUpBack - mSendMessageBack;
                        Answers.getInstance().logSignUp(new SignUpEvent()
                                .putMethod("login")
                                .putSuccess(statusCode >=0 && statusCode <10)
                                .putCustomAttribute("time",time)
                                .putCustomAttribute("result","ErrorCode "+String.valueOf(statusCode)));
                    }
                }

                // For 101 the flag is cleared, the account is refreshed and reloaded, and success
                // is reported carrying the failure's errMsg. Load errors and rid mismatches are
                // passed on as they are, and every other status goes to onError.
                switch (statusCode){
                    case 101:
                        SharePreFile.putBoolean(mContext.getApplicationContext(),"NewUserLogin",false);
                        mAccountRepository.refreshAccount();
                        mAccountRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
                            @Override
                            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                                DorvodexLogger.debugAndSave("login 101 success");
                                getUseCaseCallBack().onSuccess(new ResponseValue(errMsg));
                            }

                            @Override
                            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                                getUseCaseCallBack().onError(statusCode,errMsg);
                            }

                            @Override
                            public void onRidNotMatch() {
                                getUseCaseCallBack().onRidNotMatch();
                            }
                        });
                        break;
                    default:
                        getUseCaseCallBack().onError(statusCode,errMsg);
                        break;
                }
            }
        });


    }

    /**
     * androidId is not sent to the migrate call; it is kept only for the login fallback on status
     * 101.
     */
    private void migrate(final String countryCode, final String phoneNumber, final String verifyCode, final String androidId) {
        mAccountRepository.migrate(countryCode, phoneNumber, verifyCode, new AccountDataSource.MigrateCallback() {
            @Override
            public void onSucceeded(@NonNull Account account) {
                DorvodexLogger.debugAndSave("migrate success");
                getUseCaseCallBack().onSuccess(new ResponseValue(""));
            }

            @Override
            public void onFailed(int statusCode, String errMsg, @Nullable final JSONObject json) {
                // 101 retries as a login with the same arguments. 107 loads the stored account
                // without refreshing it first, and reports success. Any other status goes to
                // onError.
                switch (statusCode){
                    case 101:
                        DorvodexLogger.debugAndSave("migrate 101 login");
                        login(countryCode,phoneNumber,verifyCode,androidId);
                        break;
                    case 107:
                        mAccountRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
                            @Override
                            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                                // optString returns an empty string when "rid" is absent, so a
                                // json without it still overwrites and saves the registration id.
                                if(json != null) {
                                    account.setRegId(json.optString("rid"));
                                    mAccountRepository.saveAccount(account);
                                }
                                DorvodexLogger.debugAndSave("migrate 107 success");
                                getUseCaseCallBack().onSuccess(new ResponseValue(""));
                            }

                            @Override
                            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                                getUseCaseCallBack().onError(statusCode,errMsg);
                            }

                            @Override
                            public void onRidNotMatch() {
                                getUseCaseCallBack().onRidNotMatch();
                            }
                        });

                        break;
                    default:
                        getUseCaseCallBack().onError(statusCode,errMsg);
                        break;

                }
            }
        });


    }

    /**
     * Carries the four login inputs; only the phone number is checked for null, and the other
     * values are stored as given despite the annotations.
     */
    public static final class RequestValues implements UseCase.RequestValues{

        private final String mCountryCode;
        private final String mPhoneNumber;
        private final String mVerifyCode;
        private final String mAndroidId;

        public RequestValues(@NonNull String countryCode, @NonNull String phoneNumber, @NonNull String code, @NonNull String androidId) {
            mCountryCode = countryCode;
            mPhoneNumber = Preconditions.checkNotNull(phoneNumber,"phoneNumber cannot be null!");
            mVerifyCode = code;
            mAndroidId = androidId;
        }

        public String getCountryCode() {
            return mCountryCode;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        public String getVerifyCode() {
            return mVerifyCode;
        }

        public String getAndroidId() {
            return mAndroidId;
        }
    }

    /**
     * Holds the message for the view. It is empty for the already-bound and migrate paths, the
     * server message after a login, and the failure's errMsg after the 101 recovery.
     */
    public static final class ResponseValue implements UseCase.ResponseValue{

        String mSuccessMsg;

        public ResponseValue(String successMsg) {
            mSuccessMsg = successMsg;
        }

        public String getSuccessMsg() {
            return mSuccessMsg;
        }

    }
}
