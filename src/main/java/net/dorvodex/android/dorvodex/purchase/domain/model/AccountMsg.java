/*
 * Serializable value object holding an account's nb count, flow limit, used flow and an already
 * formatted end date; it is filled once through the constructor, has no setters, and GetUserInfo
 * creates it for its response.
 */
package net.dorvodex.android.dorvodex.purchase.domain.model;

import java.io.Serializable;

public class AccountMsg implements Serializable{


    private long nb;
    private long limitFlow;
    private long flow;
    private String endDate;

    public AccountMsg(long nb, long limitFlow, long flow, String endDate) {
        this.nb = nb;
        this.limitFlow = limitFlow;
        this.flow = flow;
        this.endDate = endDate;
    }

    public long getNb() {
        return nb;
    }

    public long getLimitFlow() {
        return limitFlow;
    }

    public long getFlow() {
        return flow;
    }

    // endDate is already formatted as yyyy-MM-dd
    public String getEndDate() {
        return endDate;
    }
}
