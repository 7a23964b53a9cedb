/*
 * Pairs the payment dialog's view and presenter. Presenter methods each start one request. View
 * methods are the calls that come back with payment info, channels, account data, confirmation
 * results, errors, or a request-id mismatch. PayPresenter is the implementation of Presenter shown
 * here, and it calls setPresenter on the view during construction.
 */
package net.dorvodex.android.dorvodex.paydialog;

import android.support.annotation.NonNull;

import java.util.List;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexAccount;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexChannel;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexPaymentInfo;

public interface PayContract {

    interface View extends BaseView<Presenter> {

        /**
         * sid receives the first argument passed to getPaymentInfo, echoed back with the result.
         */
        void setPaymentInfo(int sid, @NonNull DorvodexPaymentInfo info);

        void setChannelList(List<DorvodexChannel> list);

        void setAccountInfo(@NonNull DorvodexAccount info);

        void payResultConfirmSuccess(DialogInfo dialog);

        void creditCardPaySuccess();

        void showPayDetailDialog(@NonNull DialogInfo dialog);

        void onError(@NonNull String errString);

        /**
         * Only some presenter requests forward a request-id mismatch to this method; the others
         * ignore it.
         */
        void onRidNotMatch();
    }

    interface Presenter extends BasePresenter {
        /**
         * PayPresenter names these parameters cid and sid and sends both, in order, to the payment
         * service.
         */
        void getPaymentInfo(int sid, int ckflag);
        void  getChannelList();
        void  updateAccount();
        void  payResultConfirm(@NonNull String orderNum);
        void  stripeCreditCardPay(@NonNull String orderNum, @NonNull String token);
    }
}
