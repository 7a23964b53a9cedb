/*
 * Use case that loads the payment channels from a PaymentRepository, optionally after asking it to
 * refresh, and turns them into DorvodexChannel items for the pay style list. The result, along
 * with any DialogInfo from the load, goes to the UseCase callback as a ResponseValue. A failed
 * load reports only its status and message through onError.
 */
package net.dorvodex.android.dorvodex.paydialog.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Channel;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.PaymentDataSource;
import net.dorvodex.android.dorvodex.data.source.PaymentRepository;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexChannel;

import org.json.JSONObject;

/**
 * Loads the payment channels, converts them to DorvodexChannel, and passes along the optional
 * dialog info.
 */
public class ChoosePayStyleList extends UseCase<ChoosePayStyleList.RequestValue, ChoosePayStyleList.ResponseValue> {
    /**
     * The repository serves both the optional refresh and the channel load; the constructor
     * rejects null.
     */
    private PaymentRepository mPaymentChannel;

    public ChoosePayStyleList(@NonNull PaymentRepository paymentChannel) {
        mPaymentChannel = Preconditions.checkNotNull(paymentChannel, "PaymentRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        // When a forced refresh is requested, refreshChannel is called before loadChannelList, so
        // the load is issued only after the refresh call returns.
        if (requestValues.isForceRefresh()) {
            mPaymentChannel.refreshChannel();
        }
        mPaymentChannel.loadChannelList(new PaymentDataSource.LoadChannelListCallback() {
            @Override
            public void onChannelListLoaded(List<Channel> list, String StripePK, @Nullable DialogInfo dialogInfo) {
                // Builds one DorvodexChannel per Channel, in the same order, so an empty list gives
                // an empty success. StripePK is not used, and the install flag is left for the
                // adapter to set.
                List<DorvodexChannel> list_pay_stye = new ArrayList<>();
                for (Channel item : list) {
                    DorvodexChannel payStyle = new DorvodexChannel();
                    payStyle.setChannelId(item.getId());
                    payStyle.setName(item.getName());
                    payStyle.setIcon(item.getIconString());
                    payStyle.setColor(item.getColor());
                    payStyle.setRate(item.getRate());
                    list_pay_stye.add(payStyle);
                }
                ResponseValue responseValue = new ResponseValue(list_pay_stye, dialogInfo);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            // The JSON body and any channel list delivered with the failure are dropped; the
            // caller sees only the status and message.
            @Override
            public void onFailed(int statu, String dialog, @Nullable JSONObject json, @Nullable List<Channel> channelList) {
                getUseCaseCallBack().onError(statu, dialog);
            }
        });
    }

    /**
     * Carries only the force-refresh choice; false loads without calling refreshChannel first.
     */
    public static class RequestValue implements UseCase.RequestValues {
        private boolean isForceRefresh;

        public RequestValue(boolean isForceRefresh) {
            this.isForceRefresh = isForceRefresh;
        }

        public boolean isForceRefresh() {
            return isForceRefresh;
        }
    }

    /**
     * Holds the converted list and the DialogInfo as received. The DialogInfo may be null because
     * the load callback marks it nullable.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
        private List<DorvodexChannel> payStyleList;
        private DialogInfo mDialogInfo;

        public ResponseValue(List<DorvodexChannel> list, DialogInfo dialogInfo) {
            payStyleList = list;
            mDialogInfo = dialogInfo;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }

        public List<DorvodexChannel> getPayStyleList() {
            return payStyleList;
        }
    }
}
