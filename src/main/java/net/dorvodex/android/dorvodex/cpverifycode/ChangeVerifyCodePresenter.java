/*
 * Connects the change-phone screen's view to two use cases: one sends an SMS verify code and one
 * changes the phone number. The constructor rejects null for all four dependencies and then
 * registers itself with the view. Each action packs its arguments into the use case's
 * RequestValues and hands them to UseCaseHandler with a callback. That callback turns success,
 * error or a rid mismatch into a single view call. The view and the use cases are held for the
 * presenter's whole life.
 */
package net.dorvodex.android.dorvodex.cpverifycode;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.cpverifycode.domain.usecase.ChangePhoneNumber;
import net.dorvodex.android.dorvodex.cpverifycode.domain.usecase.ChangeSendVerifyCode;

public class ChangeVerifyCodePresenter implements ChangeVerifyCodeContract.Presenter {

    /**
     * Runs the use cases and delivers their results to the anonymous callbacks below.
     */
    private UseCaseHandler mUseCaseHandler;

    private ChangeVerifyCodeContract.View mContractView;

    private ChangePhoneNumber mChangePhoneNumber;

    private ChangeSendVerifyCode mChangeSendVerifyCode;

    public ChangeVerifyCodePresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull ChangeVerifyCodeContract.View contractView,
                                     @NonNull ChangePhoneNumber changePhoneNumber, @NonNull ChangeSendVerifyCode changeSendVerifyCode) {
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler, "useCaseHandler is null");
        mContractView = Preconditions.checkNotNull(contractView, "contractView is null");
        mChangePhoneNumber = Preconditions.checkNotNull(changePhoneNumber, "changePhoneNumber is null");
        mChangeSendVerifyCode = Preconditions.checkNotNull(changeSendVerifyCode, "changeSendVerifyCode is null");

        // Because it registers here, the view holds this presenter as soon as the constructor has
        // run, and no separate attach call is needed.
        mContractView.setPresenter(this);
    }

    /**
     * Does nothing, so creating and starting the presenter sends no request until the view calls
     * one of the actions.
     */
    @Override
    public void start() {
    }

    @Override
    public void changePhone(@NonNull String phone, @NonNull String verifyCode, @NonNull String countryCode) {
        // RequestValues takes countryCode first, then phone, then verifyCode, which is not the
        // order of this method's parameters.
        mUseCaseHandler.execute(mChangePhoneNumber, new ChangePhoneNumber.RequestValues(countryCode, phone, verifyCode), new UseCase.UseCaseCallBack<ChangePhoneNumber.ResponseValue>() {
            @Override
            public void onSuccess(ChangePhoneNumber.ResponseValue response) {
                mContractView.changePhoneSuccess();
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                // Status 101 sends the user to login and any other code shows errorMsg. For
                // example, 101 leads to RedirectLogin and 500 leads to onError with the server
                // message.
                if (stateCode == 101) {
                    mContractView.RedirectLogin();
                } else {
                    mContractView.onError(errorMsg);
                }
            }

            @Override
            public void onRidNotMatch() {
                mContractView.showRidNotMatch();
            }
        });

    }

    @Override
    public void sendSmsVerifyCode(@NonNull String phone, @NonNull String countryCode) {
        // The request is built as country code first, then phone.
        mUseCaseHandler.execute(mChangeSendVerifyCode, new ChangeSendVerifyCode.RequestValues(countryCode, phone), new UseCase.UseCaseCallBack<ChangeSendVerifyCode.ResponseValue>() {
            @Override
            public void onSuccess(ChangeSendVerifyCode.ResponseValue response) {
                // The three numbers from the response reach the view unchanged. The use case has
                // already waited out any delay before this runs.
                int freeze = response.getFreeze();
                double interval = response.getInterval();
                int remain = response.getRemain();
                mContractView.showSendSmsCount(freeze, interval, remain);
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                // Status 101 gets no special case here; every error code only shows its message.
                mContractView.onError(errorMsg);
            }

            @Override
            public void onRidNotMatch() {
                mContractView.showRidNotMatch();
            }
        });
    }
}
