/*
 * Use case that drops the cached host IP list and reloads it for a given DNS value and the current
 * API host. It reads the host from the static Constant.HOST_API when it runs, so it follows the
 * latest value set by saveApiHost. Both load callbacks are empty and the use case's own callback
 * is never called, so callers get no success or error.
 */
package net.dorvodex.android.dorvodex.login.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.IpListDataSource;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;

public class ForceRefreshHostIp extends UseCase<ForceRefreshHostIp.RequestValue, ForceRefreshHostIp.ResponseValue> {
    private IpListRepository mIpListRepository;

    public ForceRefreshHostIp(@NonNull IpListRepository ipListRepository){
        mIpListRepository = Preconditions.checkNotNull(ipListRepository, "IpListRepository is null");
    }

    @Override
    protected void executeUseCase(final RequestValue requestValues) {
        // The DNS value is passed straight through to the repository; null is not checked here.
        final String dns = requestValues.getDns();
        // The forced refresh comes before the load so that the load fetches a fresh list and does
        // not return a cached one.
        mIpListRepository.forceRefresh();
        mIpListRepository.loadHostIpList(dns, Constant.HOST_API, new IpListDataSource.LoadHostIpListCallBack() {
            @Override
            public void onSuccessLoadIpList(String host, List<String> ipList) {
            }

            @Override
            public void onFailedLoadIpList(int errorCode, String message, String host, @Nullable List<String> rawIpList) {
            }
        });
    }

    /**
     * Carries no data, because nothing is reported back.
     */
    public static final class ResponseValue implements UseCase.ResponseValue{

    }

    public static final class RequestValue implements UseCase.RequestValues{
        private String mDns;

        public RequestValue(String dns){
            mDns = dns;
        }

        public String getDns(){
            return mDns;
        }

    }

}
