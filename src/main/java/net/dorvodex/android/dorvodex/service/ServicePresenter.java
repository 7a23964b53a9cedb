/*
 * Presenter for the VPN service that runs use cases through a UseCaseHandler and turns VPN states
 * and log lines into connection diagnostics. getAllApps, addUidTraffic and reportAppTraffic each
 * hand one request to the handler, and only getAllApps acts on the result, passing the uid list to
 * the Notify view. collectConnectionLog and nodeConnectLogAnalysis are fed log messages together
 * with states and keep per-attempt data in mFailedInfo and mNodeConnInfo. A CONNECTING state
 * starts a new attempt, and a DISCONNECTED that ends an attempt still in CONNECTING produces a
 * report or an analytics event.
 */
package net.dorvodex.android.dorvodex.service;

import android.support.annotation.NonNull;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.service.domain.model.ConnectionFailedInfo;
import net.dorvodex.android.dorvodex.service.domain.model.NodeConnectInfo;
import net.dorvodex.android.dorvodex.service.domain.usecase.GetAllUid;
import net.dorvodex.android.dorvodex.service.domain.usecase.ReportAppTraffic;
import net.dorvodex.android.dorvodex.service.domain.usecase.ReportConnectionFailedInfo;
import net.dorvodex.android.dorvodex.service.domain.usecase.UpdateTraffic;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

class ServicePresenter implements ServiceContract.Presenter {

    private UseCaseHandler mUseCaseHandler;
    private ServiceContract.Notify mNotify;
    private GetAllUid mGetAllUid;
    private UpdateTraffic mUpdateTraffic;
    private ReportAppTraffic mReportAppTraffic;
    private ReportConnectionFailedInfo mReportConnectionFailedInfo;

    /**
     * Per-attempt record for collectConnectionLog: reset on CONNECTING or CONNECTED, filled with
     * addresses parsed from log lines, and handed to reportConnectionFailedInfo when an attempt
     * fails.
     */
    private ConnectionFailedInfo mFailedInfo;
    /**
     * Per-attempt milestone timestamps in milliseconds for nodeConnectLogAnalysis; the analysis
     * treats a value of 0 as a milestone not yet seen.
     */
    private NodeConnectInfo mNodeConnInfo;

    ServicePresenter(@NonNull UseCaseHandler useCasehandler, @NonNull ServiceContract.Notify notify,
                     @NonNull GetAllUid getAllUid, @NonNull UpdateTraffic updateTrafficUsage,
                     @NonNull ReportAppTraffic reportAppTraffic, @NonNull ReportConnectionFailedInfo reportConnectionFailedInfo) {
        // checkNotNull throws NullPointerException on a null argument and otherwise returns it, so
        // construction fails at once on a missing collaborator.
        mUseCaseHandler = Preconditions.checkNotNull(useCasehandler);
        mNotify = Preconditions.checkNotNull(notify);
        mGetAllUid = Preconditions.checkNotNull(getAllUid);
        mUpdateTraffic = Preconditions.checkNotNull(updateTrafficUsage);
        mReportAppTraffic = Preconditions.checkNotNull(reportAppTraffic);
        mReportConnectionFailedInfo = Preconditions.checkNotNull(reportConnectionFailedInfo);

        mFailedInfo = new ConnectionFailedInfo();
        mNodeConnInfo = new NodeConnectInfo();

        // Registers with the view only after every field is set, so the view receives a fully
        // set-up presenter.
        mNotify.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void getAllApps() {
        // No request values are needed, so null is passed; on success the uid list goes to the
        // view, while errors and rid mismatches are dropped without telling the view.
        mUseCaseHandler.execute(mGetAllUid, null, new UseCase.UseCaseCallBack<GetAllUid.ResponseValue>() {
            @Override
            public void onSuccess(GetAllUid.ResponseValue response) {
                mNotify.setAllApps(response.getUidList());
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                //do nothing
            }

            @Override
            public void onRidNotMatch() {
                //do nothing
            }
        });
    }

    @Override
    public void addUidTraffic(TrafficType type, int uid, long traffic) {
        // Each traffic sample becomes one UpdateTraffic request, and every outcome is ignored.
        UpdateTraffic.RequestValues requestValues = new UpdateTraffic.RequestValues(type, uid, traffic);
        mUseCaseHandler.execute(mUpdateTraffic, requestValues, new UseCase.UseCaseCallBack<UpdateTraffic.ResponseValue>() {
            @Override
            public void onSuccess(UpdateTraffic.ResponseValue response) {
                //do nothing
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                //do nothing
            }

            @Override
            public void onRidNotMatch() {
                //do nothing
            }
        });
    }

    @Override
    public void reportAppTraffic() {
        // An empty request is sent and every outcome is ignored.
        ReportAppTraffic.RequestValues requestValues = new ReportAppTraffic.RequestValues();
        mUseCaseHandler.execute(mReportAppTraffic, requestValues, new UseCase.UseCaseCallBack<ReportAppTraffic.ResponseValue>() {
            @Override
            public void onSuccess(ReportAppTraffic.ResponseValue response) {
                //do nothing
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                //do nothing
            }

            @Override
            public void onRidNotMatch() {
                //do nothing
            }
        });
    }

    @Override
    public void collectConnectionLog(String logMessage, VpnState state, VpnStopReason stopReason) {
        // A null state skips the state handling, and only the log line is parsed.
        if (state != null) {
            switch (state) {
                // CONNECTING and CONNECTED each start a fresh record, dropping addresses parsed
                // earlier.
                case CONNECTING:
                    mFailedInfo.reset();
                    mFailedInfo.setStatus(VpnState.CONNECTING);
                    break;
                case CONNECTED:
                    mFailedInfo.reset();
                    mFailedInfo.setStatus(VpnState.CONNECTED);
                    break;
                case DISCONNECTED:
                    // A failure is reported only when the link dropped while still CONNECTING and
                    // the stop was not NORMAL. Example: CONNECTING then DISCONNECTED with
                    // AUTH_ERROR sends code 100; CONNECTING, CONNECTED, DISCONNECTED sends
                    // nothing, because CONNECTED overwrote the status.
                    if (stopReason != VpnStopReason.NORMAL && mFailedInfo.getStatus() == VpnState.CONNECTING) {
                        // A null reason is recorded as 0, the same code that NORMAL maps to.
                        mFailedInfo.setErrCode(stopReason == null ? 0 : stopReasonToCode(stopReason));
                        // Stored in whole seconds since the epoch; for example, 1500 ms becomes 1.
                        mFailedInfo.setTimestamp(System.currentTimeMillis() / 1000);
                        reportConnectionFailedInfo(mFailedInfo);
                        DorvodexLogger.debugNoSave(mFailedInfo);
                    }
                    // The status is set after the check, so a second DISCONNECTED in a row does
                    // not report again.
                    mFailedInfo.setStatus(VpnState.DISCONNECTED);
                    break;
            }
        }

        // The state is applied before the log is parsed, so addresses in the same call as a
        // DISCONNECTED are not part of that report.
        if (logMessage != null && !logMessage.trim().equalsIgnoreCase("")
                && logMessage.contains("RED END: ")) {
            try {
                // Traced layout: "RED END: 167772161:443 SOURCE: 3232235777 x NODE: 16909060"
                // yields red ip 167772161, port 443, source ip 3232235777 and node ip 16909060.
                // The addresses are decimal numbers, not dotted strings, and lines without SOURCE
                // are ignored.
                String command = logMessage.split("RED END: ")[1];
                if (command.contains("SOURCE: ")) {
                    String tmp = command.split(" SOURCE: ")[0];
                    String redipStr = tmp.split(":")[0].trim();
                    String ptortStr = tmp.split(":")[1].trim();
                    String sourceipStr = command.split(" SOURCE: ")[1].split(" ")[0].trim();
                    String nodeipStr = command.split("NODE: ")[1].trim();

                    // The setters run in order, so a value that fails to parse leaves the earlier
                    // fields already set and the later ones unchanged.
                    mFailedInfo.setRedIp(Long.valueOf(redipStr));
                    mFailedInfo.setPort(Integer.valueOf(ptortStr));
                    mFailedInfo.setSourceIp(Long.valueOf(sourceipStr));
                    mFailedInfo.setNodeIp(Long.valueOf(nodeipStr));
                }
            } catch (Exception e) {
                // Any parse failure, such as a missing ":" or a non-numeric part, is only printed,
                // so the method does not throw on malformed lines.
                e.printStackTrace();
            }
        }
    }

    /* Node Connect TimeOut Log*/
    @Override
    public void nodeConnectLogAnalysis(String logMessage, VpnState state, VpnStopReason stopReason) {
        // A null state skips the state handling, and only the log markers are checked.
        if (state != null) {
            switch (state) {
                case CONNECTING:
                    mNodeConnInfo.reset();
                    mNodeConnInfo.setCurrentState(VpnState.CONNECTING);
                    break;
                case CONNECTED:
                    mNodeConnInfo.reset();
                    mNodeConnInfo.setCurrentState(VpnState.CONNECTED);
                    break;
                case DISCONNECTED:
                    // Only a keep-alive timeout during CONNECTING is analysed; other stops just
                    // update the state.
                    if(stopReason == VpnStopReason.VPN_KEEP_ALIVE_TIMEOUT && mNodeConnInfo.getCurrentState() == VpnState.CONNECTING)
                    {
                        CustomEvent customEvent = new CustomEvent("Node Timeout");

                        long startKeepAliveTime = mNodeConnInfo.getStartTime();
                        long initPacketTime = mNodeConnInfo.getTlsInitTime();
                        long certVerifyTime = mNodeConnInfo.getCertVerifyTime();
                        long tlsFinishTime  = mNodeConnInfo.getTlsFinishTime();
                        long sendCtlTime    = mNodeConnInfo.getSendCtlTime();
                        long receivedCtlTime    = mNodeConnInfo.getReceivedCtlTime();
                        // Without a keep-alive start time nothing is logged, since no step can be
                        // placed.
                        if(startKeepAliveTime != 0)
                        {
                            String timeoutState = "Time Out";
                            // Milestones are tested in handshake order, and the first missing one
                            // names the step that timed out; if all are present the step stays
                            // "Time Out". Example: start and TLS init seen but cert verify still 0
                            // gives "Cert Verify".
                            if(initPacketTime == 0)
                            {
                                timeoutState = "TLS Init";
                            }
                            else if(certVerifyTime == 0)
                            {
                                timeoutState = "Cert Verify";
                            }
                            else if(tlsFinishTime == 0)
                            {
                                timeoutState = "TLS Finish";
                            }
                            else if(sendCtlTime == 0)
                            {
                                timeoutState = "Send CTL";
                            }
                            else if(receivedCtlTime == 0)
                            {
                                timeoutState = "Received CTL";
                            }

                            customEvent.putCustomAttribute("step", timeoutState);
                            // Sent to Crashlytics Answers as a custom event carrying one step
                            // attribute.
                            Answers.getInstance().logCustom(customEvent);
                        }
                    }
                    // Set after the check, so a repeated DISCONNECTED does not log a second event.
                    mNodeConnInfo.setCurrentState(VpnState.DISCONNECTED);
                    break;
            }
        }

        // Each marker independently stamps the current time; a repeated marker overwrites the
        // earlier stamp, so the latest occurrence wins, and one message can match several markers.
        if (logMessage != null && !logMessage.trim().equals("")) {
            if (logMessage.contains("KEEPALIVE: set receive time out")) {
                mNodeConnInfo.setStartTime(System.currentTimeMillis());
            }

            if (logMessage.contains("TLS: Initial packet from")) {
                mNodeConnInfo.setTlsInitTime(System.currentTimeMillis());
            }

            if(logMessage.contains("VERIFY OK: depth="))
            {
                mNodeConnInfo.setCertVerifyTime(System.currentTimeMillis());
            }

            if(logMessage.contains("Control Channel:"))
            {
                mNodeConnInfo.setTlsFinishTime(System.currentTimeMillis());
            }

            if(logMessage.contains("SENT CONTROL ["))
            {
                mNodeConnInfo.setSendCtlTime(System.currentTimeMillis());
            }

            if(logMessage.contains("PUSH: Received control message: 'PUSH_REPLY'"))
            {
                mNodeConnInfo.setReceivedCtlTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Wraps the presenter's own mFailedInfo instance in a request, and every outcome is ignored.
     */
    private void reportConnectionFailedInfo(ConnectionFailedInfo failedInfo) {
        ReportConnectionFailedInfo.RequestValues requestValues =
                new ReportConnectionFailedInfo.RequestValues();
        requestValues.setFailedInfo(failedInfo);
        mUseCaseHandler.execute(mReportConnectionFailedInfo, requestValues, new UseCase.UseCaseCallBack<ReportConnectionFailedInfo.ResponseValue>() {
            @Override
            public void onSuccess(ReportConnectionFailedInfo.ResponseValue response) {
                //do nothing
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                //do nothing
            }

            @Override
            public void onRidNotMatch() {
                //do nothing
            }
        });
    }

    /**
     * Inverse of the reason decoding in VpnConnectionService's callback: each VpnStopReason gets
     * back the integer it was decoded from, for example VPN_KEEP_ALIVE_TIMEOUT gives 201. The
     * codes fall in the ranges 0-3, 100-106 and 200-206.
     */
    private int stopReasonToCode(VpnStopReason stopReason) {
        int code = 0;
        switch (stopReason) {
            case NORMAL:
                code = 0;
                break;
            case STOPPED_BY_VPN_SETTINGS:
                code = 1;
                break;
            case START_SOCKET_ERROR:
                code = 2;
                break;
            case SYSTEM_VPN_ERROR:
                code = 3;
                break;

            case AUTH_ERROR:
                code = 100;
                break;
            case AUTH_NO_RESPONSE:
                code = 101;
                break;
            case AUTH_RID_ERROR:
                code = 102;
                break;
            case AUTH_TRAFFIC_EXHAUST:
                code = 103;
                break;
            case AUTH_USER_ONLINE:
                code = 104;
                break;
            case AUTH_DISABLE:
                code = 105;
                break;
            case AUTH_SERVICE:
                code = 106;
                break;

            case VPN_IDLE:
                code = 200;
                break;
            case VPN_KEEP_ALIVE_TIMEOUT:
                code = 201;
                break;
            case VPN_TRAFFIC_EXHAUST:
                code = 202;
                break;
            case VPN_NOT_COVER:
                code = 203;
                break;
            case VPN_DIR_ERROR:
                code = 204;
                break;
            case VPN_VERSION_ERROR:
                code = 205;
                break;
            case VPN_DIR_NETCHECK_ERROR:
                code = 206;
                break;
        }
        // A constant not listed in the switch leaves the initial 0.
        return code;
    }

}
