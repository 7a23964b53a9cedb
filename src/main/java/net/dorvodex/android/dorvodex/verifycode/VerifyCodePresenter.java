/*
 * Connects the verification screen to two use cases: logging in with an SMS code, and requesting a
 * new code. The constructor checks and stores its dependencies and then registers itself with the
 * view, so creating the presenter is what gives the fragment its presenter. Each request runs
 * through UseCaseHandler, and its callback passes the outcome to the view: success values, an
 * error message, or the device-removed case, which both requests handle the same way.
 */
package net.dorvodex.android.dorvodex.verifycode;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.verifycode.domain.usecase.LoginAccount;
import net.dorvodex.android.dorvodex.verifycode.domain.usecase.SendSmsVerifyCode;

/**
 * 验证码接口请求
 */

public class VerifyCodePresenter implements VerifyCodeContract.Presenter {
    /**
     * All four dependencies are required; the constructor rejects null for each of them.
     */
    private UseCaseHandler mUseCaseHandler;
    private VerifyCodeContract.View mVerifyCodeView;
    private LoginAccount mLoginAccount;
    private SendSmsVerifyCode mSendSmsVerifyCode;

    public VerifyCodePresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull VerifyCodeContract.View contractView,
                               @NonNull LoginAccount loginAccount, @NonNull SendSmsVerifyCode sendSmsVerifyCode) {
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler, "useCaseHandler is null");
        mVerifyCodeView = Preconditions.checkNotNull(contractView, "contractView is null");
        mLoginAccount = Preconditions.checkNotNull(loginAccount, "loginAccount is null");
        mSendSmsVerifyCode = Preconditions.checkNotNull(sendSmsVerifyCode, "sendSmsVerifyCode is null");

        // Called last so the view receives a presenter whose fields are all set; the fragment
        // later calls start on it in onResume.
        mVerifyCodeView.setPresenter(this);
    }

    /**
     * There is nothing to load on start; the screen's initial values come from the fragment's
     * intent.
     */
    @Override
    public void start() {

    }

    /**
     * 验证用户验证码
     *
     * @param phone       手机号
     * @param verifyCode  验证码
     * @param countryCode 国家码
     * @param androidId   androidId
     */
    @Override
    public void loginAccount(@NonNull String phone, @NonNull String verifyCode,
                             @NonNull String countryCode, @NonNull String androidId) {
        // RequestValues takes the country code before the phone, unlike this method's parameter
        // order.
        mUseCaseHandler.execute(mLoginAccount, new LoginAccount.RequestValues(countryCode,
                        phone, verifyCode, androidId),
                new UseCase.UseCaseCallBack<LoginAccount.ResponseValue>() {
                    @Override
                    public void onSuccess(LoginAccount.ResponseValue response) {
                        // Only the success message is passed on; the fragment shows no toast when
                        // it is empty.
                        String successMsg = response.getSuccessMsg();
                        mVerifyCodeView.loginSuccess(successMsg);
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        // stateCode is dropped and the view gets only the text; the fragment
                        // replaces a null or empty message with a generic one.
                        mVerifyCodeView.onError(errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mVerifyCodeView.showRidNotMatch();
                    }
                });
    }

    /**
     * 发送验证码
     *
     * @param phone       手机号
     * @param countryCode 国家码
     */
    @Override
    public void sendSmsVerifyCode(@NonNull String phone, @NonNull String countryCode) {
        // The response's freeze, interval and remain values drive the fragment's countdown and its
        // bottom dialog.
        mUseCaseHandler.execute(mSendSmsVerifyCode, new SendSmsVerifyCode.RequestValues
                        (countryCode, phone),
                new UseCase.UseCaseCallBack<SendSmsVerifyCode.ResponseValue>() {
                    @Override
                    public void onSuccess(SendSmsVerifyCode.ResponseValue response) {
                        int freeze = response.getFreeze();
                        double interval = response.getInterval();
                        int remain = response.getRemain();
                        mVerifyCodeView.showSendSmsCount(freeze, interval, remain);
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mVerifyCodeView.onError(errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        // Handled the same way as the device-removed case in loginAccount.
                        mVerifyCodeView.showRidNotMatch();
                    }
                });
    }
}
