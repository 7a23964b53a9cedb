/*
 * Reports one failed connection attempt through AccountRepository. It reads the
 * ConnectionFailedInfo from RequestValues, adds the current network type and passes everything to
 * reportConnectionFailedInfo. Error codes 205, 103, 202 and 0 are filtered out and never sent. It
 * does not call the use case callback, and RequestValues must have had setFailedInfo called first,
 * or reading the error code throws.
 */
package net.dorvodex.android.dorvodex.service.domain.usecase;

import android.content.Context;

import cc.calmenix.android_firewall.utils.DeviceState;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.service.domain.model.ConnectionFailedInfo;

public class ReportConnectionFailedInfo extends UseCase<ReportConnectionFailedInfo.RequestValues, ReportConnectionFailedInfo.ResponseValue> {

    private final Context mAppContext;
    private final AccountRepository mRepository;

    public ReportConnectionFailedInfo(Context context, AccountRepository repository) {
        mAppContext = context.getApplicationContext();
        mRepository = repository;
    }

    @Override
    protected void executeUseCase(RequestValues values) {

        ConnectionFailedInfo failedInfo = values.getFailedInfo();
        // Network type: 0 when no network is available, 2 on Wi-Fi, 1 on any other available
        // network.
        int networkType = 0;
        if (DeviceState.isNetworkAvailable(mAppContext)) {
            networkType = DeviceState.isWifi(mAppContext) ? 2 : 1;
        }
        int errCode = failedInfo.getErrCode();
        long sourceIp = failedInfo.getSourceIp();
        long redIp =  failedInfo.getRedIp();
        long nodeIp =  failedInfo.getNodeIp();
        int port =  failedInfo.getPort();
        long timestamp =  failedInfo.getTimestamp();
        // For example, an info just cleared by reset() has errCode 0 and is not sent; errCode 500
        // would be sent.
        if (errCode != 205 && errCode != 103 && errCode != 202 && errCode != 0) {
            this.mRepository.reportConnectionFailedInfo(networkType, sourceIp, redIp, nodeIp, port, errCode, timestamp);
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private ConnectionFailedInfo mFailedInfo;

        /**
         * Package-private, so only this use case reads it; it returns null until setFailedInfo is
         * called.
         */
        ConnectionFailedInfo getFailedInfo() {
            return mFailedInfo;
        }

        public void setFailedInfo(ConnectionFailedInfo FailedInfo) {
            mFailedInfo = FailedInfo;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        public ResponseValue() {}
    }
}
