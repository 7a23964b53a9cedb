/*
 * Use case that fetches the recharge channel list from PaymentRepository, first asking the
 * repository to refresh its channels when the request sets the force-refresh flag. The refresh
 * call is made before the load starts, so a forced refresh applies to that same load. The
 * repository reports back through a LoadChannelListCallback, either with the channels, a title and
 * optional dialog info, or with an error code, a message, optional JSON and optional cached
 * channels.
 */
package net.dorvodex.android.dorvodex.purchase.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Channel;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.PaymentDataSource;
import net.dorvodex.android.dorvodex.data.source.PaymentRepository;

import org.json.JSONObject;

/**
 * 获取充值渠道列表
 */

public class GetChannelList extends UseCase<GetChannelList.RequestValue,GetChannelList.ResponseValue> {

    private PaymentRepository mPaymentChannel;

    public GetChannelList(@NonNull PaymentRepository paymentChannel){
        // Fails fast with the given message when no repository is passed, so executeUseCase can
        // use it without null checks.
        mPaymentChannel = Preconditions.checkNotNull(paymentChannel,"PaymentRepository is null");
    }


    @Override
    protected void executeUseCase(RequestValue requestValues) {
        if (requestValues.isForceRefresh()){
            mPaymentChannel.refreshChannel();
        }

        mPaymentChannel.loadChannelList(new PaymentDataSource.LoadChannelListCallback() {
            @Override
            public void onChannelListLoaded(List<Channel> channels, String title, @Nullable DialogInfo dialogInfo) {

            }

            @Override
            public void onFailed(int errorCode, String errMsg, @Nullable JSONObject jsonObject, @Nullable List<Channel> localCache) {

            }
        });
    }

   public static class RequestValue implements UseCase.RequestValues{

       private boolean isForceRefresh;

       public RequestValue(boolean isForceRefresh) {
           this.isForceRefresh = isForceRefresh;
       }

       public boolean isForceRefresh() {
           return isForceRefresh;
       }
   }


    public static class ResponseValue implements UseCase.ResponseValue{
    }
}
