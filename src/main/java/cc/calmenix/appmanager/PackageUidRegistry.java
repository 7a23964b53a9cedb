/*
 * Tracks the packages registered under one aggregated entry, with a per-UID reference count
 * because several packages can share one UID; the package list and the counts are guarded by lock.
 * Registering through onNetworkAccessChanged pushes permission 3 and acceleration 1 for the UID,
 * while addPackage alone pushes nothing. Removing the last package of a UID pushes 1 and 0.
 * getAggregatedInfo returns one shared InstalledAppInfo named calmenix.android.google, whose
 * counters are summed over the registered packages' infos. Its icon comes from the first
 * registered package that has one and is replaced when that package is removed.
 */
package cc.calmenix.appmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cc.calmenix.android_firewall.R;
import cc.calmenix.icon.IconCache;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理聚合为谷歌服务类应用的包名与UID信息.
 * <p>本类同时负责不同包名，相同UID规则组成的Google类型应用程序的信息聚合.
 */
public final class PackageUidRegistry {
    private final Object lock;
    /**
     * Maps each UID to the number of registered packages using it; an entry exists only while its
     * count is at least 1.
     */
    private HashMap<Integer, Integer> uidRefCounts;
    /**
     * Kept in registration order, which decides which package supplies a replacement icon.
     */
    private List<String> packages;
    private Context context;
    private InstalledAppInfo aggregateInfo;
    //当前用于图标显示的包名,当包名注册和注销时,检查当前应用列表是否为空,为空就重新聚合图标(因为最后一个图标所在应用
    //被卸载了,但此时其他应用的图标根本就没有显示,需要从列表池里重新使用第一个有效的图标显示.
    private String iconPackage = null;

    public PackageUidRegistry(Context context) {
        this.context = context.getApplicationContext();
        lock = new Object();
        uidRefCounts = new HashMap<Integer, Integer>();
        packages = new ArrayList<String>();

        // Synthetic entry with UID 0, no icon and start time 0. Source type -2 keeps it apart from
        // real apps, and status 3 and allowed 1 are the same values pushed for registered UIDs.
        aggregateInfo = new InstalledAppInfo("calmenix.android.google",
                context.getString(R.string.package_google),
                0, null, 0L);
        aggregateInfo.setSourceType(-2);
        aggregateInfo.setStatus(3);
        aggregateInfo.setAllowed(1);
    }

    /**
     * 尚未设置聚合图标时,使用该包的图标作为聚合图标.
     */
    private void loadIconFor(String validPackage) {
        // Does nothing once an icon package is set; a package with icon resource 0 is skipped so
        // that a later registration can supply the icon.
        if (TextUtils.isEmpty(iconPackage)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(validPackage, 0);
                if (ai.icon != 0) {
                    //第一个有意义的图标作为聚合的图标
                    Drawable icon = null;
                    try {
                        icon = ai.loadIcon(pm);
                    } catch (Exception e) {
                        icon = IconCache.getDefaultIcon(context);
                    }
                    // Only a non-null icon sets iconPackage, so a failed load leaves the slot
                    // open.
                    if (icon != null) {
                        aggregateInfo.setIcon(icon);
                        iconPackage = validPackage;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.warn();
            }
        }
    }

    /**
     * 谷歌服务类聚合应用信息获取方法.
     *
     * @return
     */
    public final InstalledAppInfo getAggregatedInfo() {
        //复制一份包列表再遍历,避免遍历时列表被修改.
        List<String> lists;
        synchronized (lock) {
            // The copy is taken under lock; the info lookups happen outside it.
            lists = new ArrayList<String>(packages);
        }
        // Counters are zeroed and then summed afresh on every call, so the result reflects the
        // current registrations.
        aggregateInfo.resetCounters();
        for (String pkgId : lists) {
            InstalledAppInfo ap = AppManager.getInstance(context).getAppInfo(pkgId);
            aggregateInfo.accumulate(ap);
        }
        return aggregateInfo;
    }

    /**
     * 聚合包名本身或已注册的包名返回true.
     */
    public final boolean containsPackage(String pkgId) {
        synchronized (lock) {
            // The aggregate's own name counts as contained, so a lookup by that name behaves like
            // a registered package.
            if ("calmenix.android.google".equals(pkgId) || packages.contains(pkgId)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 注册包名与UID,包名为空或已注册时返回false.
     *
     * @param pkg
     * @param uid
     */
    public final boolean addPackage(String pkg, int uid) {
        // Rejects empty names. A name already present returns false without touching the counts,
        // so each package counts once toward its UID; for example, A and B both on 10050 give a
        // count of 2.
        if (TextUtils.isEmpty(pkg)) {
            DebugLog.error();
            return false;
        }
        synchronized (lock) {
            if (packages.contains(pkg)) {
                return false;
            }
            packages.add(pkg);
            //尝试更新原有UID计数
            if (uidRefCounts.containsKey(uid)) {
                uidRefCounts.put(uid, uidRefCounts.get(uid) + 1);
            } else {
                uidRefCounts.put(uid, 1);
            }
        }
        // The icon is loaded after the lock is released.
        loadIconFor(pkg);
        return true;
    }

    /**
     * 仅当userAllow为1且包名为新注册时,才修改其应用规则
     *
     * @param pkg
     * @param uid
     * @param userAllow
     */
    public final void onNetworkAccessChanged(String pkg, int uid, int userAllow) {
        // Any value other than 1 is ignored, and firewall pushes happen only when addPackage
        // reports a new package, so repeating the call does not resend them.
        if (userAllow != 1) {
            return;
        }
        if (addPackage(pkg, uid)) {
            if (FireWallProxy.isRunning()) {
                FireWallProxy.sendPackagePermission(context, uid, 3);
                if (FireWallProxy.isAccelerating()) {
                    FireWallProxy.sendAccelerationPermission(context, uid, 1);
                }
            }

            loadIconFor(pkg);
            //首次加入时记录聚合起始时间.
            if (aggregateInfo.getStartTime() == 0) {
                aggregateInfo.setStartTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * 返回所有已注册包所对应的UID
     */
    public final List<Integer> getUids() {
        // Holds one entry per UID however many packages share it, copied under lock; the order
        // follows the HashMap.
        List<Integer> result = new ArrayList<Integer>();
        synchronized (lock) {
            for (Integer uid : uidRefCounts.keySet()) {
                result.add(uid);
            }
            return result;
        }
    }

    /**
     * 当一个应用被卸载后会移除包名,UID对应的包被移除后,对应UID的使用包统计数减1,
     * 当对应UID的使用包统计数为0时,同时移除UID的记录
     *
     * @param pkg
     */
    public final void removePackage(String pkg, int uid) {
        // Example: A and B share UID 10050 with a count of 2; removing A leaves 1 and pushes
        // nothing, while removing B deletes the entry and pushes permission 1 and acceleration 0.
        // A package not in the list returns early. If the UID has no count entry, the package is
        // still removed and, because the UID is absent, the release push is still sent for it.
        boolean uidReleased;
        synchronized (lock) {
            if (packages.contains(pkg)) {
                packages.remove(pkg);
                if (uidRefCounts.containsKey(uid)) {
                    int refs = uidRefCounts.get(uid) - 1;
                    if (refs == 0) {
                        uidRefCounts.remove(uid);
                    } else {
                        uidRefCounts.put(uid, refs);
                    }
                } else {
                    new StringBuilder().append("#1958 package:").append(pkg)
                            .append(" with wrong uid:").append(uid);
                    DebugLog.error();
                }
            } else {
                new StringBuilder().append("#1958 no package id:").append(pkg);
                DebugLog.debug();
                return;
            }
            uidReleased = !uidRefCounts.containsKey(uid);
            //所移除的包是显示图标对应的包是,需要重新从包列表池里,重新更换,取出第一个图标显示.
            if (pkg.equals(iconPackage)) {
                PackageManager pm = context.getPackageManager();
                iconPackage = null;
                for (String p : packages) {
                    try {
                        ApplicationInfo ai = pm.getApplicationInfo(p, 0);
                        if (ai.icon != 0) {
                            //第一个有意义的图标作为聚合的图标
                            Drawable icon = null;
                            try {
                                icon = ai.loadIcon(pm);
                            } catch (Exception e) {
                                icon = IconCache.getDefaultIcon(context);
                            }
                            if (icon != null) {
                                aggregateInfo.setIcon(icon);
                                iconPackage = p;
                                break;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        DebugLog.warn();
                    }
                }
            }
        }
        // Firewall calls run after the lock is released.
        if (uidReleased && FireWallProxy.isRunning()) {
            FireWallProxy.sendPackagePermission(context, uid, 1);
            if (FireWallProxy.isAccelerating()) {
                FireWallProxy.sendAccelerationPermission(context, uid, 0);
            }
        }
    }
}
