/*
 * A mutable holder for one user's account and device settings: name, phone binding, used and
 * available traffic, friend count, manager and local flags, device type, alias, end date, and a
 * few counters. Each getter and setter reads or writes exactly one field, with no checks or
 * conversion. Most fields start at Java defaults, but type starts as Android.
 */
package net.dorvodex.android.dorvodex.data;

/**
 * 实体类
 * 用户配置实体类
 */
public class Account {

    //用户名
    private String name;

    /**
     * Uses a get prefix even though it is a boolean, unlike isBind and isManager.
     */
    public boolean getNeedAlert() {
        return needAlert;
    }

    public void setNeedAlert(boolean needAlert) {
        this.needAlert = needAlert;
    }

    //是否通知用户最多流量APP
    private boolean needAlert;

    /**
     * Stored as given, with no format check.
     */
    public String getGearId() {
        return gearId;
    }

    public void setGearId(String gearId) {
        this.gearId = gearId;
    }

    private String gearId;


    /**
     * Has no comment or default, so it stays null until set.
     */
    private String regId;

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBind() {
        return isBind;
    }

    /**
     * Writes isBind, which isBind() reads.
     */
    public void setBind(boolean bind) {
        isBind = bind;
    }

    public long getFlow() {
        return flow;
    }

    public void setFlow(long flow) {
        this.flow = flow;
    }

    /**
     * Holds the current available traffic as a raw long, in whatever unit the caller uses.
     */
    public long getNb() {
        return nb;
    }

    public void setNb(long nb) {
        this.nb = nb;
    }

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * Never null on a fresh Account, because type starts as DeviceType.Android.
     */
    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * A raw long; this class does not fix its time unit.
     */
    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    //是否绑定手机号码
    private boolean isBind;
    //当前已用流量
    private long flow;
    //当前可用流量
    private long nb;
    //可分享朋友数目
    private int friends;
    //是否是管理员
    private boolean isManager;
    //是绑分享的定设备
    private boolean isLocal;
    //设备类型
    private DeviceType type = DeviceType.Android;
    //自定义设备别名
    private String alias;
    //可分享流量的截止时日值
    private long endDate;

    /**
     * Starts at 0 until a caller sets it.
     */
    public long getDateFlow() {
        return dateFlow;
    }

    public void setDateFlow(long dateFlow) {
        this.dateFlow = dateFlow;
    }

    //最多流量APP的流量
    private long dateFlow = 0;

    /**
     * Stored as an int, even though its comment asks a yes-or-no question; this class does not
     * define which values mean unlimited.
     */
    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    //是否无限量
    private int force = 0;

    public long getLess() {
        return less;
    }

    public void setLess(long less) {
        this.less = less;
    }

    /**
     * Has no comment and starts at 0; nothing in this class gives it a meaning.
     */
    private long less = 0;

}
