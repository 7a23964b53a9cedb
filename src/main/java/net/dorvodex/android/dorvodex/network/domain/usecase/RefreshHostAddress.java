/*
 * Forces a fresh lookup of a hostname's ip list and passes the outcome to the use case callback.
 * The repository's cache is marked for refresh before the lookup. The lookup then runs against the
 * name server string stored in preferences under user_set_dns. RequestValues carry the hostname
 * plus a Context used only for that preference read, and ResponseValue pairs the requested
 * hostname with the resolved list.
 */
package net.dorvodex.android.dorvodex.network.domain.usecase;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.IpListDataSource;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.util.SharePreFile;

/**
 * Forces a refresh of the ip list of a hostname through the user's name server.
 */
public class RefreshHostAddress extends UseCase<RefreshHostAddress.RequestValues, RefreshHostAddress.ResponseValue> {

    private IpListRepository mRepository;

    public RefreshHostAddress(IpListRepository ipListRepository) {
        mRepository = ipListRepository;
    }

    @Override
    protected void executeUseCase(final RefreshHostAddress.RequestValues requestValues) {
        final String hostname = requestValues.getHostname();
        // The third argument is the literal passed alongside the key; whatever string comes back
        // is handed to the repository as the server to query.
        String nameServer = SharePreFile.getString(requestValues.getContext(), "user_set_dns", "8.8.8.8");
        // Called before loadHostIpList so the refresh applies to the load that follows; swapping
        // the two calls would separate them.
        mRepository.forceRefresh();
        mRepository.loadHostIpList(nameServer, hostname, new IpListDataSource.LoadHostIpListCallBack() {
            @Override
            public void onSuccessLoadIpList(String originHostname, List<String> ipList) {
                // The response carries the hostname from the request, not originHostname reported
                // by the data source.
                RefreshHostAddress.ResponseValue responseValue =
                        new RefreshHostAddress.ResponseValue(hostname, ipList);
                getUseCaseCallBack().onSuccess(responseValue);
            }

            @Override
            public void onFailedLoadIpList(int errorCode, String msg, String originHostname, @Nullable List<String> ipList) {
                // Only the code and message are forwarded; any partial ipList given on failure is
                // dropped.
                getUseCaseCallBack().onError(errorCode, msg);
            }
        });
    }

    // simple request value with basic data types
    public final static class RequestValues implements UseCase.RequestValues {

        private String mHostname;
        private Context mContext;

        public RequestValues(String hostname, Context context) {
            mHostname = hostname;
            // Stored exactly as passed; HttpClientPresenter supplies the application context here.
            mContext = context;
        }

        public String getHostname() {
            return mHostname;
        }

        public Context getContext() {
            return mContext;
        }
    }

    // simple response value with basic data types
    public final static class ResponseValue implements UseCase.ResponseValue {
        private List<String> mIpList;
        private String mHostname;

        public ResponseValue(String hostname, List<String> ipList) {
            mIpList = ipList;
            mHostname = hostname;
        }

        public List<String> getIpList() {
            return mIpList;
        }

        public String getHostname() {
            return mHostname;
        }
    }
}
