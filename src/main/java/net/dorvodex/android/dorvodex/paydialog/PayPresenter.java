/*
 * Drives the payment dialog by running payment use cases on a UseCaseHandler and mapping each
 * outcome onto PayContract.View. Every public request builds its request value, or passes null
 * when there is no input, executes one use case, and translates success into a specific view call.
 * Errors always reach view.onError with the message. Request-id mismatches are forwarded for
 * payment info, channels and account, but ignored for payment confirmation and card payment. The
 * constructor binds itself to the view; start loads the channel list.
 */
package net.dorvodex.android.dorvodex.paydialog;

import android.support.annotation.NonNull;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexPaymentInfo;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.PayChannelList;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.PayResultConfirm;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.PaymentService;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.StripeCreditCardPay;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.UpdateAccount;

public class PayPresenter implements PayContract.Presenter {

    private UseCaseHandler mUseCaseHandler;

    private PayContract.View mView;
    private PaymentService mPaymentService;
    private PayChannelList mPayStyleList;
    private UpdateAccount mUpdateAccount;
    private PayResultConfirm mPayResultConfirm;
    private StripeCreditCardPay mCreditCardPay;

    PayPresenter(@NonNull PayContract.View view, @NonNull PaymentService paymentService,
                 @NonNull UseCaseHandler useCaseHandler, @NonNull PayChannelList payChannelList,
                 @NonNull UpdateAccount updateAccount, @NonNull PayResultConfirm payResultConfirm,
                 @NonNull StripeCreditCardPay creditCardPay) {
        // checkNotNull throws a NullPointerException with the given message, so a missing
        // dependency fails at construction rather than at first use.
        mView = Preconditions.checkNotNull(view, "PayContract.View is null");
        mPaymentService = Preconditions.checkNotNull(paymentService, "PaymentThird is null");

        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler, "UseCaseHandler is null");
        mPayStyleList = Preconditions.checkNotNull(payChannelList, "PayChannelList is null");
        mUpdateAccount = Preconditions.checkNotNull(updateAccount, "UpdateAccount is null");
        mPayResultConfirm = Preconditions.checkNotNull(payResultConfirm, "payResultConfirm is null");
        mCreditCardPay = Preconditions.checkNotNull(creditCardPay, "StripeCreditCardPay is null");

        // Called last so the view only receives the presenter once every field is assigned.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Only the channel list loads on start; payment info, account and confirmation wait for
        // explicit calls.
        getChannelList();
    }

    @Override
    public void getPaymentInfo(final int cid, int sid) {
        // to request information in our platform
        PaymentService.RequestValue requestValue = new PaymentService.RequestValue(cid, sid);
        mUseCaseHandler.execute(mPaymentService, requestValue,
                new UseCase.UseCaseCallBack<PaymentService.ResponseValue>() {
                    @Override
                    public void onSuccess(PaymentService.ResponseValue response) {
                        DorvodexPaymentInfo remotePaymentInfo = response.getServicePaymentInfo();
                        mView.setPaymentInfo(cid, remotePaymentInfo);

                        DialogInfo dialogInfo = response.getDialogInfo();
                        // The detail dialog is optional; payment info is set on the view whether
                        // or not one came back.
                        if (dialogInfo != null) {
                            mView.showPayDetailDialog(dialogInfo);
                        }
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.onError(errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.onRidNotMatch();
                    }
                });
    }

    @Override
    public void getChannelList() {
        // The channel list and account use cases take no input, so null is passed as their request
        // values.
        mUseCaseHandler.execute(mPayStyleList, null,
                new UseCase.UseCaseCallBack<PayChannelList.ResponseValue>() {
                    @Override
                    public void onSuccess(PayChannelList.ResponseValue response) {
                        mView.setChannelList(response.getPayStyleList());
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.onError(errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.onRidNotMatch();
                    }
                });
    }

    @Override
    public void updateAccount() {
        // To get the user's account information.
        mUseCaseHandler.execute(mUpdateAccount, null,
                new UseCase.UseCaseCallBack<UpdateAccount.ResponseValue>() {
                    @Override
                    public void onSuccess(UpdateAccount.ResponseValue response) {
                        mView.setAccountInfo(response.getAccount());
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.onError(errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                        mView.onRidNotMatch();
                    }
                });
    }

    @Override
    public void payResultConfirm(@NonNull String orderNum) {
        PayResultConfirm.RequestValue requestValue =
                new PayResultConfirm.RequestValue(orderNum);
        mUseCaseHandler.execute(mPayResultConfirm, requestValue,
                new UseCase.UseCaseCallBack<PayResultConfirm.ResponseValue>() {
                    @Override
                    public void onSuccess(PayResultConfirm.ResponseValue response) {
                        mView.payResultConfirmSuccess(response.getDialog());
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        mView.onError(errorMsg);
                    }

                    // A request-id mismatch here produces no view call, so the view hears nothing
                    // back for this request.
                    @Override
                    public void onRidNotMatch() {
                    }
                });
    }

    @Override
    public void stripeCreditCardPay(@NonNull String orderNum, @NonNull String token) {
        StripeCreditCardPay.RequestValue requestValue =
                new StripeCreditCardPay.RequestValue(orderNum, token);
        mUseCaseHandler.execute(mCreditCardPay, requestValue,
                new UseCase.UseCaseCallBack<StripeCreditCardPay.ResponseValue>() {
                    @Override
                    public void onSuccess(StripeCreditCardPay.ResponseValue response) {
                        mView.creditCardPaySuccess();
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        // Logged before the view is told; the attribute reads code then message,
                        // e.g. stateCode 402 with message declined gives "402 (declined)".
                        Answers.getInstance().logCustom(new CustomEvent("StripeCreditCard API")
                                .putCustomAttribute("result", String.format("%s (%s)", stateCode, errorMsg)));
                        mView.onError(errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {
                    }
                });
    }
}
