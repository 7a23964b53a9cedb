/*
 * Makes a given ip the address used for a hostname. It stores a one-element list holding that ip
 * in the shared IpMap, then writes IpMap's entry for the host to the repository cache. It reports
 * success synchronously, with an empty response; this use case has no error path.
 */
package net.dorvodex.android.dorvodex.network.domain.usecase;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;

public class ReorderHostIpAddress extends UseCase<ReorderHostIpAddress.RequestValues, ReorderHostIpAddress.ResponseValue> {

    private IpListRepository mRepository;

    public ReorderHostIpAddress(IpListRepository ipListRepository) {
        mRepository = ipListRepository;
    }

    @Override
    protected void executeUseCase(final ReorderHostIpAddress.RequestValues requestValues) {
        final String hostname = requestValues.getHostname();
        final String ip = requestValues.getIp();

        // Reorder the Ip list
        List<String> newIpList = new ArrayList<>();
        newIpList.add(0, ip);
        net.dorvodex.android.dorvodex.constant.IpMap.put(hostname, newIpList);
        // The cache is updated with whatever IpMap now returns for the host, not directly with the
        // list built above.
        newIpList = net.dorvodex.android.dorvodex.constant.IpMap.get(hostname);

        // Update cache in local
        mRepository.updateHostIpListCache(hostname, newIpList, 0);

        ReorderHostIpAddress.ResponseValue responseValue = new ReorderHostIpAddress.ResponseValue();
        // Success is reported as soon as the cache update call returns.
        getUseCaseCallBack().onSuccess(responseValue);
    }

    // simple request value with basic data types
    public final static class RequestValues implements UseCase.RequestValues {

        private String mHostname;
        private String mIp;

        public RequestValues(String hostname, String ip) {
            mHostname = hostname;
            mIp = ip;
        }

        /**
         * Package-private getters, readable by the use case in this package but not by callers
         * elsewhere.
         */
        String getHostname() {
            return mHostname;
        }

        String getIp() {
            return mIp;
        }
    }

    // simple response value with basic data types
    public final static class ResponseValue implements UseCase.ResponseValue {
    }
}
