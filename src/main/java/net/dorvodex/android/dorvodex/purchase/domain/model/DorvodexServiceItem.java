package net.dorvodex.android.dorvodex.purchase.domain.model;

import java.io.Serializable;

/**
 * Service offer as the purchase screen shows it (built from data.Service).
 */
public class DorvodexServiceItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int serviceId;
    private String name;
    private String desc;
    // price in coins
    private int value;
    // bytes
    private long flow;
    private String icon;
    private String spIcon;
    private int spColor;
    private String spName;
    // true = permanent, false = monthly
    private boolean itemType;
    // saving
    private double province;
    private int position;

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getFlow() {
        return flow;
    }

    public void setFlow(long flow) {
        this.flow = flow;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSpIcon() {
        return spIcon;
    }

    public void setSpIcon(String spIcon) {
        this.spIcon = spIcon;
    }

    public int getSpColor() {
        return spColor;
    }

    public void setSpColor(int spColor) {
        this.spColor = spColor;
    }

    public String getSpName() {
        return spName;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    public boolean isItemType() {
        return itemType;
    }

    public void setItemType(boolean itemType) {
        this.itemType = itemType;
    }

    public double getProvince() {
        return province;
    }

    public void setProvince(double province) {
        this.province = province;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
