/*
 * Use case that reloads the host IP list for the API host, resolving it through a DNS server read
 * from shared preferences. It asks the repository to refresh on every run and then loads the list.
 * Only the outcome is reported: the host and addresses are not placed in the empty ResponseValue,
 * and a failure passes on just its code and message.
 */
package net.dorvodex.android.dorvodex.base.domain.usecase;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.IpListDataSource;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.util.SharePreFile;

public class RefreshHostIpAddress extends UseCase<RefreshHostIpAddress.RequestValue, RefreshHostIpAddress.ResponseValue> {
    private final IpListRepository mRepository;


    public RefreshHostIpAddress(IpListRepository repository) {
        mRepository = repository;
    }

    @Override
    protected void executeUseCase(final RequestValue requestValues) {
        String domainApi = Constant.HOST_API;
        // A user-chosen DNS is read from the "user_set_dns" preference, and the literal default is
        // used when that key is unset.
        String dns = SharePreFile.getString(requestValues.getContext(), "user_set_dns", "8.8.8.8");

        // The refresh request always comes before the load on each run.
        mRepository.forceRefresh();
        mRepository.loadHostIpList(dns, domainApi, new IpListDataSource.LoadHostIpListCallBack() {
            @Override
            public void onSuccessLoadIpList(String host, List<String> ips) {
                // Host and IP list are discarded; reaching onSuccess is the only signal.
                getUseCaseCallBack().onSuccess(new ResponseValue());
            }

            @Override
            public void onFailedLoadIpList(int errorCode, String errMsg, String host, @Nullable List<String> ips) {
                getUseCaseCallBack().onError(errorCode, errMsg);
            }
        });

    }

    public static class RequestValue implements UseCase.RequestValues {
        private Context mContext;

        public RequestValue(Context c) {
            // Keeps the application context instead of the caller's, so the request never holds on
            // to an activity; a null c throws here.
            mContext = c.getApplicationContext();
        }

        public Context getContext() {
            return mContext;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
