/*
 * Immutable holder for the account values shown on the account screen. GetAccountInfo fills it
 * from a loaded account, and the presenter reads each field back through its getters. Because it
 * is Serializable, every field must stay serializable.
 */
package net.dorvodex.android.dorvodex.accountmanager.domain.model;

import java.io.Serializable;

/**
 * Account view obj.
 */
public class AccountInfo implements Serializable {

    private long mNb;
    private String mLimitFlow;
    private boolean isEndDate;
    private String mPhone;
    private String mGearID;
    private String mFlowData;
    private String mFlowPermanent;

    /**
     * Arguments are matched by position only, and the order here (gearId first) differs from the
     * order in which the presenter reads the getters, so callers must follow this signature.
     */
    public AccountInfo(String gearId, String phone, String flowData, String flowPermanent, boolean isEndDate, String limitFlow, long nb) {
        this.mGearID = gearId;
        this.mPhone = phone;
        this.mFlowData = flowData;
        this.mFlowPermanent = flowPermanent;
        this.isEndDate = isEndDate;
        this.mLimitFlow = limitFlow;
        this.mNb = nb;
    }

    public long getNb() {
        return mNb;
    }

    public String getLimitFlow() {
        return mLimitFlow;
    }

    public boolean isEndDate() {
        return isEndDate;
    }

    public String getGearID() {
        return mGearID;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getFlowData() {
        return mFlowData;
    }

    public String getFlowPermanent() {
        return mFlowPermanent;
    }
}
