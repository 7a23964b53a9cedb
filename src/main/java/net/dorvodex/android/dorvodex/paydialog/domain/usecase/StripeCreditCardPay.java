/*
 * Use case that sends a billed value and a payment token to the PaymentRepository's credit card
 * payment call and reports the outcome. Success yields an empty ResponseValue. Failure passes the
 * status and message to onError and drops the JSON body.
 */
package net.dorvodex.android.dorvodex.paydialog.domain.usecase;

import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.PaymentDataSource;
import net.dorvodex.android.dorvodex.data.source.PaymentRepository;

import org.json.JSONObject;

public class StripeCreditCardPay extends UseCase<StripeCreditCardPay.RequestValue, StripeCreditCardPay.ResponseValue> {

    private PaymentRepository mPaymentRepository;

    public StripeCreditCardPay(PaymentRepository payment) {
        mPaymentRepository = payment;
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        String billed = requestValues.getBilled();
        String token = requestValues.getToken();
        mPaymentRepository.payCreditCard(billed, token, new PaymentDataSource.LoadPayCreditCardCallback() {
            @Override
            public void onPayResultSuccess() {
                ResponseValue throwResult = new ResponseValue();
                getUseCaseCallBack().onSuccess(throwResult);
            }

            @Override
            public void onPayResultFailed(int status, String msg, @Nullable JSONObject json) {
                getUseCaseCallBack().onError(status, msg);
            }
        });
    }

    public static final class RequestValue implements UseCase.RequestValues {

        private String mToken;
        private String mBilled;

        /**
         * Arguments come as billed then token, and getBilled and getToken return them. Swapping
         * them at the call site would send the token in the billed position.
         */
        public RequestValue(String billed, String token) {
            mToken = token;
            mBilled = billed;
        }

        String getToken() {
            return mToken;
        }

        String getBilled() {
            return mBilled;
        }

    }

    /**
     * Has no fields; reaching onSuccess is the whole result.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
        public ResponseValue() {
        }
    }
}
