/*
 * Keeps the inherited app tables (packageToInfo, uidToPackage, activeInfos, seenPackages,
 * newInfos, uidList, all guarded by lock) in step with package installs and removals. It mirrors
 * UID changes into the app, app-net and main DAOs and pushes per-UID permissions to FireWallProxy.
 * initialize must run first: it loads the installed apps once and opens ready, and both package
 * handlers block on ready until then. On removal, an app's rows and info move to a placeholder UID
 * from nextUid and the info is kept in newInfos, so a reinstall can find it through the UID stored
 * in the DAO and restore its traffic counters. Registered packages are tracked in a
 * PackageUidRegistry, which the last three methods delegate to.
 */
package cc.calmenix.appmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.ConditionVariable;

import cc.calmenix.apps.InstalledAppsLoader;
import cc.calmenix.database.DaoManager;
import cc.calmenix.icon.IconCache;
import cc.calmenix.network.action.PackageInstalledAction;
import cc.calmenix.network.action.PackageUninstalledAction;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 加载及管理已安装应用程序列表,并处理应用的安装与卸载.
 */
public abstract class AbstractAppManager extends AppInfoManager {
    /**
     * Loads the installed apps and their saved states; it is built with this app's own package
     * name.
     */
    protected InstalledAppsLoader settings;
    /**
     * Closed until initialize finishes; onPackageInstalled and onPackageRemoved block on it, so
     * package events that arrive early wait until the tables are loaded.
     */
    protected ConditionVariable ready;
    /**
     * Set once at the end of initialize and read only inside that synchronized method, so a second
     * call returns immediately.
     */
    private Boolean initialized;
    /**
     * Own package name; onPackageRemoved skips the firewall update for it.
     */
    protected String selfPackage;
    /**
     * Holds the registered packages and their shared UIDs; initialize, onPackageInstalled,
     * onAccessChanged and onPackageRemoved all feed it.
     */
    private PackageUidRegistry uidRegistry;

    public AbstractAppManager(Context context) {
        super(context);

        selfPackage = AppUtils.getPackageName(this.context);
        settings = new InstalledAppsLoader(this.context, selfPackage);
        ready = new ConditionVariable();
        initialized = Boolean.FALSE;

        uidRegistry = new PackageUidRegistry(this.context);
    }

    /**
     * Adds a newly installed package to the tables, or reconciles it with an existing entry, then
     * informs the firewall and broadcasts the install. No broadcast is sent for a package without
     * INTERNET permission, with a system UID, or matching an existing entry by UID or by name.
     */
    public final void onPackageInstalled(String pkgId) {
        new StringBuilder().append("[Package] Installed:").append(pkgId);
        DebugLog.info();
        ready.block();
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        PackageInfo pi = null;
        // If the package is gone by the time it is queried, the method returns before touching any
        // table.
        try {
            ai = pm.getApplicationInfo(pkgId, 0);
            pi = pm.getPackageInfo(pkgId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            new StringBuilder().append("New Package Id not exists:").append(pkgId);
            DebugLog.info();
            return;
        }
        //只处理具有联网权限的包
        if (pm.checkPermission(android.Manifest.permission.INTERNET, pkgId) == PackageManager.PERMISSION_GRANTED) {
            int uid = ai.uid;
            String appName = pm.getApplicationLabel(ai).toString();
            //谷歌服务类应用按照新加一个包去处理.
            PackageRecordManager.getInstance(context).onPackageInstalled(pkgId, appName);
            // The value PackageRecordManager.getUid returns for the package is passed as the
            // registry's userAllow flag; the registry registers the package, and pushes its
            // permissions, only when that value is 1.
            uidRegistry.onNetworkAccessChanged(pkgId, uid, PackageRecordManager.getInstance(context).getUid(pkgId));

            // UIDs below 10000 are Android's system range; such a package is only logged, so it
            // never enters the tables and no install broadcast is sent.
            if (uid < 10000) {
                new StringBuilder().append("New Package is System App Update:").append(pkgId);
                DebugLog.debug();
            } else {
                Drawable icon = null;
                // If the icon fails to load, the shared default icon is used instead and the
                // install goes on.
                try {
                    icon = ai.loadIcon(pm);
                } catch (Exception e) {
                    icon = IconCache.getDefaultIcon(context);
                }
                InstalledAppInfo appInfo = new InstalledAppInfo(pkgId, appName, uid, icon, Long.valueOf(pi.firstInstallTime));
                // The icon resource id becomes the source type, so an app without an icon gets 0,
                // which the list helpers in FrontAppWatcher exclude.
                appInfo.setSourceType(ai.icon);
                int pStatus;
                synchronized (lock) {
                    //新安装的应用的UID，在UID,包名冲突的情况下，异常处理
                    if (uidToPackage.indexOfKey(uid) >= 0) {
                        if (!uidList.contains(uid)) {
                            InstalledAppInfo old1 = packageToInfo.get(uidToPackage.get(uid));
                            new StringBuilder().append("New Package ").append(pkgId)
                                    .append(",UID[").append(uid).append("] conflict with ")
                                    .append(old1.getAppName());
                            DebugLog.error();
                        } else {
                            replaceInfo(appInfo);
                        }
                        return;
                    }
                    //package name存在，不同的UID，更新对应记录中的包名对应的UID和UID的相关流量数据
                    if (packageToInfo.containsKey(pkgId)) {
                        InstalledAppInfo old2 = packageToInfo.get(pkgId);
                        if (uid != old2.getUid()) {
                            new StringBuilder().append("New package UID Changed,old:")
                                    .append(old2.getUid()).append(",new:").append(uid);
                            DebugLog.info();

                            // The old UID mapping is dropped before the DAO rows are re-keyed and
                            // the new mapping is added, so uidToPackage never holds both UIDs for
                            // this package; status and firewall state are left as they were.
                            uidToPackage.remove(old2.getUid());

                            //这里对，数据库进行对应UID包名的更改
                            DaoManager.getInstance(context).getAppDao()
                                    .updateUid(pkgId, old2.getUid(), uid);
                            DaoManager.getInstance(context).getAppNetDao()
                                    .updateUid(old2.getUid(), uid);
                            DaoManager.getInstance(context).getMainDao()
                                    .updateUid(old2.getUid(), uid);

                            old2.setUid(uid);
                            uidToPackage.put(uid, old2.getPackageName());
                        }
                        return;
                    }
                    //从数据库获取应用访问规则
                    appInfo.setAllowed(DaoManager.getInstance(context).getAppDao().getAllowed(pkgId));
                    //数据库中保存的应用状态
                    pStatus = DaoManager.getInstance(context).getAppDao().getStatus(pkgId);
                    new StringBuilder().append("Add new package:").append(pkgId)
                            .append(", UID:").append(appInfo.getUid());
                    DebugLog.info();
                    //表示当前没有保存任何状态, 新插入一条状态到对应的库中
                    if (pStatus < 0) {
                        appInfo.setStatus(1);
                        DaoManager.getInstance(context).getAppDao().insert(appInfo);
                        pStatus = 1;
                    } else {
                        appInfo.setStatus(pStatus);
                    }
                    //查询在安装新的应用之前，数据库里已经记录过的UID
                    int oldUid = DaoManager.getInstance(context).getAppDao().getUid(pkgId);
                    new StringBuilder().append("[Package] install old UID:").append(oldUid);
                    DebugLog.debug();
                    //旧UID的历史信息迁移到新的UID
                    if (oldUid >= 10000 && oldUid != uid) {
                        DaoManager.getInstance(context).getAppDao().updateUid(pkgId, oldUid, uid);
                        DaoManager.getInstance(context).getAppNetDao().updateUid(oldUid, uid);
                        DaoManager.getInstance(context).getMainDao().updateUid(oldUid, uid);
                    }
                    if (oldUid >= 10000) {
                        // newInfos holds the infos of removed packages, each relabelled with its
                        // placeholder UID; the matching entry is removed so its counters are
                        // restored only once, and the loop stops at the first match.
                        Iterator<InstalledAppInfo> iterator = newInfos.iterator();
                        while (iterator.hasNext()) {
                            InstalledAppInfo old = iterator.next();
                            new StringBuilder().append("[Package] Install UID[uninstall list]:")
                                    .append(old.getUid()).append(", name:")
                                    .append(old.getAppName());
                            DebugLog.debug();
                            if (old.getUid() == oldUid) {
                                new StringBuilder().append("[Package] Install find old data:")
                                        .append(old.getUploadBytes());
                                DebugLog.debug();
                                iterator.remove();
                                //恢复卸载前的流量信息(如:A卸了再装)
                                appInfo.setUploadCount(old.getUploadCount());
                                appInfo.setUploadBytes(old.getUploadBytes());
                                appInfo.setDownloadCount(old.getDownloadCount());
                                appInfo.setDownloadBytes(old.getDownloadBytes());
                                appInfo.setWifiBytes(old.getWifiBytes());
                                appInfo.setMobileBytes(old.getMobileBytes());
                                break;
                            }
                        }
                    }
                    // The new info enters all four tables together, and only after the DAO work,
                    // so readers holding lock never see it half registered.
                    uidToPackage.put(uid, pkgId);
                    packageToInfo.put(pkgId, appInfo);
                    activeInfos.add(appInfo);
                    seenPackages.put(pkgId, appInfo);
                }
                // Firewall calls run outside lock; pStatus is either the stored status or 1 for a
                // fresh row.
                if (FireWallProxy.isRunning()) {
                    FireWallProxy.sendPackagePermission(context, uid, pStatus);
                    //未受限的包才下发加速权限.
                    if (FireWallProxy.isAccelerating()) {
                        if (!PackageRecordManager.getInstance(context).isRestricted(pkgId)) {
                            FireWallProxy.sendAccelerationPermission(context, uid, appInfo.getAllowed());
                        }
                    }
                }
                // Reached only for a package that was newly added to the tables.
                PackageInstalledAction.sendPackageInstalled(context, appInfo.getPackageName());
            }
        }
    }

    /**
     * A value of 1 registers the package and pushes its permissions if it is new; any other value
     * unregisters it. containsPackage is also true for the aggregate name, and in that case
     * removePackage finds no entry, logs and returns.
     */
    public final void onAccessChanged(String pkgId, int uid, int value) {
        if (value == 1) {
            uidRegistry.onNetworkAccessChanged(pkgId, uid, value);
        } else {
            if (uidRegistry.containsPackage(pkgId)) {
                uidRegistry.removePackage(pkgId, uid);
            }
        }
    }

    /**
     * The synchronized modifier and the initialized flag together make a concurrent caller wait
     * and any later caller return at once.
     */
    public final synchronized void initialize() {
        if (initialized) {
            return;
        }
        //获取当前已经安装的应用程序
        ArrayList<InstalledAppInfo> apps = settings.getInstalledApps();
        // Saved states are reloaded, and the traffic tables are loaded or reset, before any
        // package is registered.
        PackageRecordManager.getInstance(context).reload(settings.getAppStates());
        DaoManager.getInstance(context).getAppNetDao().load();
        DaoManager.getInstance(context).getMainDao().reset();
        for (InstalledAppInfo info : apps) {
            // registerPackage is inherited; only packages it accepts that the record manager marks
            // exempt join the registry, via addPackage, which pushes no firewall permissions.
            if (registerPackage(info)) {
                PackageRecordManager prm = PackageRecordManager.getInstance(context);
                if (prm.isExempt(info.getPackageName())) {
                    uidRegistry.addPackage(info.getPackageName(), info.getUid());
                }
            }
        }
        updateInfos(apps);
        mergeTraffic();

        initialized = Boolean.TRUE;
        // Opened last, so handlers blocked on ready resume only after the tables, the infos and
        // the merged traffic are complete.
        ready.open();
    }

    /**
     * Drops a removed package from the tables, parks its DAO rows and info under a fresh
     * placeholder UID for a possible reinstall, and resets the firewall rules for its old UID. An
     * unknown package is only logged, and no uninstall broadcast is sent for it.
     */
    public final void onPackageRemoved(String pkgId) {
        new StringBuilder().append("[Package] Removed:").append(pkgId);
        DebugLog.info();
        ready.block();
        synchronized (lock) {
            // The record manager is told even when the package is not in the tables.
            PackageRecordManager.getInstance(context).onPackageRemoved(pkgId);
            if (packageToInfo.containsKey(pkgId)) {
                InstalledAppInfo appInfo = packageToInfo.get(pkgId);
                new StringBuilder().append("[Package] Removed:").append(pkgId)
                        .append(", UID:").append(appInfo.getUid());
                DebugLog.debug();

                uidRegistry.removePackage(pkgId, appInfo.getUid());

                // Rows are re-keyed from the real UID to the placeholder, so the removed app's
                // history no longer sits under its old UID.
                Integer newUid = DaoManager.getInstance(context).getLDao().nextUid();
                DaoManager.getInstance(context).getAppDao()
                        .updateUid(appInfo.getPackageName(), appInfo.getUid(), newUid);
                DaoManager.getInstance(context).getAppNetDao()
                        .updateUid(appInfo.getUid(), newUid);
                DaoManager.getInstance(context).getMainDao()
                        .updateUid(appInfo.getUid(), newUid);
                activeInfos.remove(appInfo);
                packageToInfo.remove(pkgId);
                uidToPackage.remove(appInfo.getUid());
                seenPackages.remove(pkgId);
                // Kept in newInfos so that onPackageInstalled can restore its counters on
                // reinstall.
                newInfos.add(appInfo);
                if (uidList.contains(appInfo.getUid())) {
                    // The cast selects remove(Object), so the UID value is removed rather than the
                    // element at that index.
                    uidList.remove((Object) appInfo.getUid());
                }
                // The own package is skipped; other UIDs get permission 1 and acceleration 0, the
                // same values PackageUidRegistry sends when it releases a UID.
                if (!pkgId.equals(selfPackage) && FireWallProxy.isRunning()) {
                    FireWallProxy.sendPackagePermission(context, appInfo.getUid(), 1);
                    if (FireWallProxy.isAccelerating()) {
                        FireWallProxy.sendAccelerationPermission(context, appInfo.getUid(), 0);
                    }
                }
                // The UID is changed only after the firewall calls, which still need the real one;
                // a reinstall matches this placeholder in newInfos.
                appInfo.setUid(newUid);
            } else {
                new StringBuilder().append("[Package] Removed:").append(pkgId).append(" not exists");
                DebugLog.debug();
                return;
            }
        }
        // Sent outside lock, and only for a package that was in the tables.
        PackageUninstalledAction.sendPackageUninstalled(context, pkgId);
    }

    /**
     * Returns the registry's UIDs, one entry per UID however many registered packages share it.
     */
    public final List<Integer> getUidList() {
        return uidRegistry.getUids();
    }

    /**
     * True for registered packages and also for the aggregate package name.
     */
    public final boolean isPackageRegistered(String pkgId) {
        return uidRegistry.containsPackage(pkgId);
    }

    /**
     * Recomputes the aggregate's counters from the registered packages on each call.
     */
    public final InstalledAppInfo getAggregatedInfo() {
        return uidRegistry.getAggregatedInfo();
    }

}
