/*
 * Serializable value holder for the result of a payment-info request: the nb to pay, flow figures,
 * bill id, callback link, end date, app id and a message. Values arrive through the constructor,
 * and several can later be replaced through setters.
 */
package net.dorvodex.android.dorvodex.paydialog.domain.model;

import java.io.Serializable;

public class DorvodexPaymentInfo implements Serializable {
    private long flow;
    private String message;
    private int nb;//需要支付的nb
    private long increased;//总的流量增加量
    private String billId;//账单id
    private String callback;//回调链接
    private long dateFlow;//每日流量开放的量
    private String endDate;
    private String appId;

    /**
     * The message is the fourth argument but is stored in message, not in the fourth field.
     * Callers must pass arguments in this order, which differs from the field order.
     */
    public DorvodexPaymentInfo(long flow, int nb, long increased, String msg, String billId, String callback, long dateFlow, String endDate, String appId) {
        this.flow = flow;
        this.message = msg;
        this.nb = nb;
        this.increased = increased;
        this.billId = billId;
        this.callback = callback;
        this.dateFlow = dateFlow;
        this.endDate = endDate;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getDateFlow() {
        return dateFlow;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * setFlow and setIncreased take an int and widen it into the long field, so values beyond the
     * int range can be set only through the constructor.
     */
    public void setFlow(int flow) {
        this.flow = flow;
    }

    public void setNb(int nb) {
        this.nb = nb;
    }

    public void setIncreased(int increased) {
        this.increased = increased;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public long getFlow() {
        return flow;
    }

    public int getNb() {
        return nb;
    }

    public long getIncreased() {
        return increased;
    }

    public String getBillId() {
        return billId;
    }

    public String getCallback() {
        return callback;
    }
}
