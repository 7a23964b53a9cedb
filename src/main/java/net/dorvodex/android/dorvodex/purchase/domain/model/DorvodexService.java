/*
 * Serializable container that GetServiceList fills with a save text template, a remark and two
 * item lists: NORMAL-type services go to the flow list and every other type goes to the limit
 * list.
 */
package net.dorvodex.android.dorvodex.purchase.domain.model;

import java.io.Serializable;
import java.util.List;

public class DorvodexService implements Serializable{

    private String save;//展示文字
    private String remark;//备注文字
    /**
     * Both lists stay null until their setters run; the GetServiceList success path always sets
     * them, possibly to empty lists.
     */
    private List<DorvodexServiceItem> mFlowList;//流量最优价
    private List<DorvodexServiceItem> mLimitList;//限时精品

    public void setFlowList(List<DorvodexServiceItem> mFlowList) {
        this.mFlowList = mFlowList;
    }

    public void setLimitList(List<DorvodexServiceItem> mLimitList) {
        this.mLimitList = mLimitList;
    }

    public List<DorvodexServiceItem> getFlowList() {
        return mFlowList;
    }

    public List<DorvodexServiceItem> getLimitList() {
        return mLimitList;
    }

    public void setSave(String save) {
        this.save = save;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSave() {
        return save;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String toString() {
        // The lists are included through their own toString.
        return "DorvodexService{" +
                "save='" + save + '\'' +
                ", remark='" + remark + '\'' +
                ", mFlowList=" + mFlowList +
                ", mLimitList=" + mLimitList +
                '}';
    }
}
