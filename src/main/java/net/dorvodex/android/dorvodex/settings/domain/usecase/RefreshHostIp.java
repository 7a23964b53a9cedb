/*
 * Asks the IP list repository to reload the host IP list for a given DNS name against the current
 * API host from Constant.HOST_API, calling forceRefresh first. Both load outcomes are ignored and
 * the use case callback is never invoked, so running this use case only triggers the reload.
 */
package net.dorvodex.android.dorvodex.settings.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.IpListDataSource;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;

/**
 * Use case to refresh host ip list
 */
public class RefreshHostIp extends UseCase<RefreshHostIp.RequestValue, RefreshHostIp.ResponseValue> {
    private IpListRepository mIpListRepository;

    public RefreshHostIp(@NonNull IpListRepository ipListRepository) {
        mIpListRepository = Preconditions.checkNotNull(ipListRepository, "IpListRepository is null");
    }


    @Override
    protected void executeUseCase(RequestValue requestValues) {
        String dns = requestValues.getDns();
        mIpListRepository.forceRefresh();
        // Constant.HOST_API is read at execution time, so a host set earlier by
        // SettingsPresenter.saveApiHost is the one used.
        mIpListRepository.loadHostIpList(dns, Constant.HOST_API, new IpListDataSource.LoadHostIpListCallBack() {
            @Override
            public void onSuccessLoadIpList(String dnsDomain, List<String> hostIpList) {
                // do nothing when it succeed
            }

            @Override
            public void onFailedLoadIpList(int statusCode, String message, String dnsDomain, @Nullable List<String> hostIpList) {
                // do nothing when it is failed
            }
        });
    }


    /**
     * Carries the DNS name exactly as given, null included; nothing here validates it.
     */
    public static final class RequestValue implements UseCase.RequestValues{
        private String mDns;

        public RequestValue(String dns) {
            mDns = dns;
        }

        public String getDns() {
            return mDns;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue{
    }
}
