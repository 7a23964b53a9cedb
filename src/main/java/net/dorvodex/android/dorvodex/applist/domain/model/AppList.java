/*
 * Plain mutable holder for one row of the app list, with no validation: each getter returns
 * whatever its setter last stored, or Java's defaults (false, 0, null) until then. GetAppList
 * builds one item per distinct uid, copies each field except the blacklist flag from an AppInfo,
 * and hands the items on in its response.
 */
package net.dorvodex.android.dorvodex.applist.domain.model;

import android.graphics.drawable.Drawable;

public class AppList {
  /**
   * GetAppList sets this only when the package name equals "calmenix.android.system", ignoring case.
   */
  private boolean isSysApp;
  private boolean isRecommend;
  private boolean boost;
  private String packageName;
  private String appName;
  /**
   * Unique within a list built by GetAppList, because that use case keeps only the first
   * non-blacklisted AppInfo for each uid.
   */
  private int appUid;
  private long flow;
  private Drawable icon;
  /**
   * GetAppList never calls setOnBlackList. It drops blacklisted entries instead, so the items it
   * builds keep the default false.
   */
  private boolean onBlackList;

  public boolean isSysApp() {
    return isSysApp;
  }

  public void setSysApp(boolean sysApp) {
    isSysApp = sysApp;
  }

  public boolean isRecommend() {
    return isRecommend;
  }

  public void setRecommend(boolean recommend) {
    isRecommend = recommend;
  }

  public boolean isBoost() {
    return boost;
  }

  public void setBoost(boolean boost) {
    this.boost = boost;
  }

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

  public int getAppUid() {
    return appUid;
  }

  public void setAppUid(int appUid) {
    this.appUid = appUid;
  }

  public Drawable getIcon() {
    return icon;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

    public boolean isOnBlackList() {
        return onBlackList;
    }

    public void setOnBlackList(boolean onBlackList) {
        this.onBlackList = onBlackList;
    }

    public long getFlow() {
    return flow;
  }

  public void setFlow(long flow) {
    this.flow = flow;
  }
}
