/*
 * Mutable holder for one failed connection attempt: a VpnState, an error code, three addresses
 * kept as long numbers, a port and a timestamp. ReportConnectionFailedInfo reads it field by
 * field, and reset() zeroes the numbers so one instance can describe a later attempt.
 */
package net.dorvodex.android.dorvodex.service.domain.model;

import net.dorvodex.android.dorvodex.service.VpnState;

public class ConnectionFailedInfo {

    private VpnState status;
    private int errCode;
    private long sourceIp;
    private long redIp;
    private long nodeIp;
    private int port;
    private long timestamp;

    /**
     * Builds a multi-line text after the "FailedInfo " header, one "name: value" line per field;
     * the addresses print as raw long numbers, not in dotted form.
     */
    @Override
    public String toString() {
        String r = "FailedInfo ";
        r += "\nstatus: " + status;
        r += "\nerrCode: " + errCode;
        r += "\nsourceIp: " + sourceIp;
        r += "\nredIp: " + redIp;
        r += "\nnodeIp: " + nodeIp;
        r += "\nport: " + port;
        r += "\ntimestamp: " + timestamp;

        return r;
    }

    /**
     * Zeroes every numeric field but leaves status unchanged, so a caller that wants a new state
     * must call setStatus as well.
     */
    public void reset() {
        sourceIp = 0;
        redIp = 0;
        nodeIp = 0;
        port = 0;
        errCode = 0;
        timestamp = 0;
    }

    public VpnState getStatus() {
        return status;
    }

    public void setStatus(VpnState status) {
        this.status = status;
    }

    public long getSourceIp() {
        return sourceIp;
    }

    public void setSourceIp(long sourceIp) {
        this.sourceIp = sourceIp;
    }

    public long getRedIp() {
        return redIp;
    }

    public void setRedIp(long redIp) {
        this.redIp = redIp;
    }

    public long getNodeIp() {
        return nodeIp;
    }

    public void setNodeIp(long nodeIp) {
        this.nodeIp = nodeIp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
