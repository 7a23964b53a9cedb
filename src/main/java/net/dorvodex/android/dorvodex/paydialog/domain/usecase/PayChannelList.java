/*
 * Use case that loads the payment channels from a PaymentRepository and converts each into a
 * DorvodexChannel for the caller. It does the same conversion as ChoosePayStyleList but never asks
 * for a refresh. It also drops the DialogInfo that comes with the load, so its response holds only
 * the list.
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

public class PayChannelList extends UseCase<PayChannelList.RequestValue, PayChannelList.ResponseValue> {
    private PaymentRepository mPaymentChannel;

    public PayChannelList(@NonNull PaymentRepository paymentChannel) {
        mPaymentChannel = Preconditions.checkNotNull(paymentChannel, "PaymentRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
            mPaymentChannel.loadChannelList(new PaymentDataSource.LoadChannelListCallback() {
                @Override
                public void onChannelListLoaded(List<Channel> list, String StripePK, @Nullable DialogInfo dialogInfo) {
                    // Builds one DorvodexChannel per Channel in the same order, copying id, name,
                    // icon string, color and rate. An empty list gives an empty success, and the
                    // StripePK argument is not used.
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
                    ResponseValue responseValue = new ResponseValue(list_pay_stye);
                    getUseCaseCallBack().onSuccess(responseValue);
                }

                // Only the status and message reach the caller; the JSON body and any channel list
                // sent with the failure are discarded.
                @Override
                public void onFailed(int statu, String dialog, @Nullable JSONObject json, @Nullable List<Channel> channelList) {
                    getUseCaseCallBack().onError(statu, dialog);
                }
            });
    }

    /**
     * Empty because this load takes no options.
     */
    public static class RequestValue implements UseCase.RequestValues {

    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private List<DorvodexChannel> payStyleList;

        public ResponseValue(List<DorvodexChannel> list) {
            payStyleList = list;
        }

        public List<DorvodexChannel> getPayStyleList() {
            return payStyleList;
        }
    }
}
