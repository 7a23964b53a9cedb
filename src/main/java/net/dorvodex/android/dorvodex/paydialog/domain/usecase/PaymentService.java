/*
 * Use case that requests payment info for a cid and sid pair from the PaymentRepository and packs
 * the returned fields into a DorvodexPaymentInfo. On success the caller gets that object plus any
 * DialogInfo. On failure it gets the status and message, unless the message is empty.
 */
package net.dorvodex.android.dorvodex.paydialog.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.PaymentDataSource;
import net.dorvodex.android.dorvodex.data.source.PaymentRepository;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexPaymentInfo;

import org.json.JSONObject;

//get the payment info by cid and sid
public class PaymentService extends UseCase<PaymentService.RequestValue, PaymentService.ResponseValue> {
    private PaymentRepository paymentRepository;

    public PaymentService(@NonNull PaymentRepository paymentRepository) {
        this.paymentRepository = Preconditions.checkNotNull(paymentRepository, "PaymentRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        paymentRepository.loadPaymentInfo(requestValues.getCid(), requestValues.getSid(), new PaymentDataSource.LoadPaymentInfoCallback() {
            @Override
            public void onPaymentInfoLoaded(String dialog, long flow, String endDate, long dateFlow, int nb, long increased, String bill_id, String callback, @Nullable DialogInfo dialogInfo, String appId) {
                // The dialog string from the repository becomes the payment info's message, passed
                // fourth to match the constructor's order.
                DorvodexPaymentInfo paymentInfo = new DorvodexPaymentInfo(flow, nb, increased, dialog, bill_id, callback, dateFlow, endDate, appId);
                getUseCaseCallBack().onSuccess(new ResponseValue(paymentInfo, dialogInfo));
            }

            @Override
            public void onFailed(int status, String dialog, @Nullable JSONObject json) {
                // A failure with an empty message calls neither onError nor onSuccess, so the
                // caller gets no callback for it. A null message is not equal to the empty string
                // and is still reported.
                if (!"".equalsIgnoreCase(dialog)) {
                    getUseCaseCallBack().onError(status, dialog);
                }
            }
        });
    }

    public static class RequestValue implements UseCase.RequestValues {
        private int mCid;
        private int mSid;

        /**
         * The first argument, named cycle_time, is stored as mCid and returned by getCid, and that
         * value is what the repository receives as the cid.
         */
        public RequestValue(int cycle_time, int sid) {
            mCid = cycle_time;
            mSid = sid;
        }

        public int getCid() {
            return mCid;
        }

        public int getSid() {
            return mSid;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private DorvodexPaymentInfo mPaymentInfo;
        private DialogInfo mDialogInfo;

        public ResponseValue(DorvodexPaymentInfo paymentInfo, DialogInfo dialogInfo) {
            mPaymentInfo = paymentInfo;
            mDialogInfo = dialogInfo;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }

        public DorvodexPaymentInfo getServicePaymentInfo() {
            return mPaymentInfo;
        }
    }

}
