/*
 * Mutable record of one node connection attempt: the time each stage was reached (start, TLS init,
 * certificate check, TLS finish, control message sent and received) plus the current VpnState.
 * Each stage has its own setter and getter. reset() returns every time to zero and the state to
 * NORMAL, so a zero time means that stage has not been recorded since the last reset.
 */
package net.dorvodex.android.dorvodex.service.domain.model;

import net.dorvodex.android.dorvodex.service.VpnState;

public final class NodeConnectInfo {
    private long startTime;
    private long tlsInitTime;
    private long certVerifyTime;
    private long tlsFinishTime;
    private long sendCtlTime;
    private long receivedCtlTime;

    /**
     * Null on a new instance until reset() or setCurrentState runs, so getCurrentState can return
     * null before then.
     */
    private VpnState currentState;

    /**
     * Unlike ConnectionFailedInfo.reset, this also resets the state, to VpnState.NORMAL.
     */
    public void reset() {
        startTime = 0L;
        tlsInitTime = 0L;
        certVerifyTime = 0L;
        tlsFinishTime = 0L;
        sendCtlTime = 0L;
        receivedCtlTime = 0L;
        currentState = VpnState.NORMAL;
    }

    public VpnState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(VpnState currentState) {
        this.currentState = currentState;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTlsInitTime() {
        return tlsInitTime;
    }

    public long getCertVerifyTime() {
        return certVerifyTime;
    }

    public long getTlsFinishTime() {
        return tlsFinishTime;
    }

    public long getSendCtlTime() {
        return sendCtlTime;
    }

    public long getReceivedCtlTime() {
        return receivedCtlTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTlsInitTime(long tlsInitTime) {
        this.tlsInitTime = tlsInitTime;
    }

    public void setCertVerifyTime(long certVerifyTime) {
        this.certVerifyTime = certVerifyTime;
    }

    public void setTlsFinishTime(long tlsFinishTime) {
        this.tlsFinishTime = tlsFinishTime;
    }

    public void setSendCtlTime(long sendCtlTime) {
        this.sendCtlTime = sendCtlTime;
    }

    public void setReceivedCtlTime(long receivedCtlTime) {
        this.receivedCtlTime = receivedCtlTime;
    }
}
