/*
 * Use case that refreshes the list of IP addresses for the purchase host. It reads the DNS server
 * the user chose from shared preferences, which is why the request carries a Context. It then
 * tells the repository to force a refresh and asks it to resolve Constant.HOST_PURCHASE through
 * that server.
 */
package net.dorvodex.android.dorvodex.purchase.domain.usecase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.IpListDataSource;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.util.SharePreFile;

public class RefreshBuyHostIp extends UseCase<RefreshBuyHostIp.RequestValue, RefreshBuyHostIp.ResponseValue> {


    private IpListRepository mRepository;


    public RefreshBuyHostIp(@NonNull IpListRepository mRepository) {
        this.mRepository = Preconditions.checkNotNull(mRepository, "IpListRepository is null");
    }


    @Override
    protected void executeUseCase(RequestValue requestValues) {

        String dns = SharePreFile.getString(requestValues.getContext(), "user_set_dns", "8.8.8.8");
        // Called before loadHostIpList, so the forced refresh applies to this load.
        mRepository.forceRefresh();
        mRepository.loadHostIpList(dns, Constant.HOST_PURCHASE, new IpListDataSource.LoadHostIpListCallBack() {
            @Override
            public void onSuccessLoadIpList(String host, List<String> ipList) {

            }

            @Override
            public void onFailedLoadIpList(int errorCode, String message, String from, @Nullable List<String> localIp) {

            }
        });
    }


    public static final class RequestValue implements UseCase.RequestValues {

        /**
         * Needed only to read shared preferences.
         */
        private Context mContext;

        public RequestValue(Context context) {
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {


    }
}
