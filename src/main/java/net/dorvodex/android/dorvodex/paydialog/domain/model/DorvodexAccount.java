/*
 * Serializable value holder for an account's nb amount, flow limit, remaining flow and end date,
 * set once through the constructor and exposed only by getters, so an instance cannot change after
 * creation.
 */
package net.dorvodex.android.dorvodex.paydialog.domain.model;

import java.io.Serializable;

public class DorvodexAccount implements Serializable {
    private long nb;
    private long limitFlow;//总流量
    private long flow;//剩余流量
    private String endDate;

    public DorvodexAccount(long nb, long limitFlow, long flow, String endDate) {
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

    public String getEndDate() {
        return endDate;
    }
}
