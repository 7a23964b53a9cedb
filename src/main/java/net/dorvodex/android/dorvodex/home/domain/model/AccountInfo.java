/*
 * Plain serializable holder for account values. GetAccountInfo fills every field through the
 * setters from a loaded Account and hands it upward inside its response. The getters only read the
 * fields back, with no checks or conversions.
 */
package net.dorvodex.android.dorvodex.home.domain.model;

import java.io.Serializable;

public class AccountInfo implements Serializable{

    // 以下透传数据
    private String mRegId;                    //注册ID
    private String mGearId;                    //设备ID
    private long mFlow;                    //用户流量
    private long mEndDate;                //过期时间
    private long mNb;
    private long mDateFlow;                //流量日期
    private boolean needAlert;

    /**
     * Starts at 0 and keeps that value unless setLessFlow is called; GetAccountInfo copies it from
     * the account's getLess value.
     */
    private long lessFlow = 0;

    // Setter
    public void setNb(long nb) {
        mNb = nb;
    }

    public void setFlow(long flow) {
        mFlow = flow;
    }

    public void setEndDate(long endDate) {
        mEndDate = endDate;
    }

    public void setDateFlow(long dateFlow) {
        mDateFlow = dateFlow;
    }

    public void setGearId(String mGearId) {
        this.mGearId = mGearId;
    }

    public void setRegId(String mRegId) {
        this.mRegId = mRegId;
    }

    public void setLessFlow(long lessFlow) {
        this.lessFlow = lessFlow;
    }

    public void setNeedAlert(boolean needAlert) {
        this.needAlert = needAlert;
    }

    // Getter

    public boolean getNeedAlert(){
        return this.needAlert;
    }

    public long getLessFlow() {
        return lessFlow;
    }

    public String getGearId() {
        return mGearId;
    }

    public String getRegId() {
        return mRegId;
    }

    public long getFlow() {
        return mFlow;
    }

    /**
     * Returns the value stored by setEndDate, even though the getter name differs from the setter
     * name.
     */
    public long getEdate() {
        return mEndDate;
    }

    public long getDateFlow() {
        return mDateFlow;
    }

    public long getNb() {
        return mNb;
    }
}
