/*
 * A mutable record of one installed app: its package name, display name, icon, UID, traffic use
 * and three flags (boost, recommended, on the blacklist). Each accessor reads or writes one field
 * with no checks, so callers must fill in every value they need.
 */
package net.dorvodex.android.dorvodex.data;

import android.graphics.drawable.Drawable;

/**
 * App信息类
 * 用于记录App的基本信息
 */
public class AppInfo {

    //包名
    private String packageName;

    //App名称
    private String appName;
    /**
     * Holds a Drawable reference taken as given.
     */
    private Drawable icon;

    //APP的UID
    private int appUid;
    //APP的流量消耗
    private long flow;

    //是否增速
    private boolean isBoost;

    //是否是推荐App
    private boolean isRecommend;

    //是否在黑名单中
    private boolean isOnBlackList;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Starts at 0 until it is set.
     */
    public int getAppUid() {
        return appUid;
    }

    public void setAppUid(int appUid) {
        this.appUid = appUid;
    }

    public boolean isBoost() {
        return isBoost;
    }

    /**
     * The setter drops the is prefix, while the getter keeps it.
     */
    public void setBoost(boolean boost) {
        isBoost = boost;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public boolean isOnBlackList() {
        return isOnBlackList;
    }

    public void setOnBlackList(boolean onBlackList) {
        isOnBlackList = onBlackList;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * A raw long, with no unit fixed by this class.
     */
    public long getFlow() {
        return flow;
    }

    public void setFlow(long flow) {
        this.flow = flow;
    }
}
