/*
 * Use case that asks the PaymentRepository to confirm a payment result for an order number and
 * hands back the DialogInfo the repository returns. Success wraps that DialogInfo in a
 * ResponseValue for onSuccess. Failure passes the status and message to onError and drops the JSON
 * body.
 */
package net.dorvodex.android.dorvodex.paydialog.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.PaymentDataSource;
import net.dorvodex.android.dorvodex.data.source.PaymentRepository;

import org.json.JSONObject;

/**
 * A use case that needs to be performed after the user has paid.
 */

public class PayResultConfirm extends UseCase<PayResultConfirm.RequestValue, PayResultConfirm.ResponseValue> {

    private PaymentRepository mPaymentRepository;

    public PayResultConfirm(@NonNull PaymentRepository paymentRepository) {
        mPaymentRepository = paymentRepository;
    }

    @Override
    protected void executeUseCase(PayResultConfirm.RequestValue requestValues) {
        String orderNum = requestValues.getOrderNum();
        mPaymentRepository.LoadPayResultConfirmMsg(orderNum, new PaymentDataSource.LoadPayResultConfirmCallback() {
            @Override
            public void onPayResultSuccess(DialogInfo dialog) {
                ResponseValue responseValue = new ResponseValue(dialog);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onPayResultFailed(int status, String errMsg, @Nullable JSONObject json) {
                getUseCaseCallBack().onError(status, errMsg);
            }
        });
    }

    /**
     * Carries the order number to confirm. Its getter is package-private, so only code in this
     * package reads the number back.
     */
    public static final class RequestValue implements UseCase.RequestValues {
        private String mOrderNum;

        public RequestValue(String orderNum) {
            mOrderNum = orderNum;
        }

        String getOrderNum() {
            return mOrderNum;
        }
    }

    /**
     * Holds the DialogInfo given on success exactly as received, with no copy or check.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
        private DialogInfo mDialog;

        public ResponseValue(DialogInfo dialog) {
            mDialog = dialog;
        }

        public DialogInfo getDialog() {
            return mDialog;
        }
    }
}
