/*
 * Keeps per-app policy, acceleration permission and traffic, count and time counters for installed
 * apps, built on the packageToInfo (package to InstalledAppInfo) and uidToPackage (uid to package)
 * maps and the lock inherited from AbstractAppManager. Writers update the InstalledAppInfo in
 * memory, and most of them also persist the change through DaoManager's DAOs. Permission changes
 * are pushed to FireWallProxy only while it reports running or accelerating. Most readers call
 * ready.block() first and then read the maps under lock, and restriction status is asked of
 * PackageRecordManager outside that lock. List and map getters return new collections that share
 * the InstalledAppInfo objects, and listeners may be registered only on the main thread.
 */
package cc.calmenix.appmanager;

import android.content.Context;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class AppManager extends AbstractAppManager {
    
    private static AppManager instance = null;
    // Listeners for package installation/removal.
    private ArrayList<PackageEventListener> listeners = new ArrayList<PackageEventListener>();

    /**
     * Lazily creates the single instance under the class lock; the ctx passed on any later call is
     * not used.
     */
    public static synchronized AppManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppManager(ctx);
        }
        return instance;
    }

    private AppManager(Context ctx) {
        super(ctx);
    }

    /**
     * Returns false for restricted packages whatever their stored flag, and for packages absent
     * from packageToInfo; otherwise it returns the app's allowed flag. The restriction lookup runs
     * before lock is taken, so PackageRecordManager's lock is not held inside this one.
     */
    public final boolean isAppEnabled(String packageName) {
        ready.block();
        if (!PackageRecordManager.getInstance(context).isRestricted(packageName)) {
            synchronized (lock) {
                if (packageToInfo.containsKey(packageName)) {
                    return packageToInfo.get(packageName).isAllowed();
                }
            }
        }
        return false;
    }
    
    /**
     * Apps with source type -1 are left untouched, with no memory, database or firewall change.
     * For a package that isPackageRegistered accepts, the given policy is replaced by 3, so a call
     * with policy 1 stores and sends 3. The steps run in this order: memory, then the database,
     * then a firewall rule, which is sent only while FireWallProxy is running.
     */
    public final void setAppPolicy(InstalledAppInfo app, int policy) {
        if (app.getSourceType() == -1) {
            return;
        }
        if (isPackageRegistered(app.getPackageName())) {
            policy = 3;
        }
        app.setStatus(policy);
        // store app policy in DB.
        DaoManager.getInstance(context).getAppDao().setPolicy(app, policy);
        // send FW rule.
        if (FireWallProxy.isRunning()) {
            FireWallProxy.sendPackagePermission(context, app.getUid(), policy);
        }
    }
    
    /**
     * Unlike setAppPolicy, there is no source-type check and no override to 3 for registered
     * packages. The whole list is written to the database in one DAO call before each app's status
     * and firewall rule are updated.
     */
    public final void setPolicyForApps(List<InstalledAppInfo> apps, int policy) {
        DaoManager.getInstance(context).getAppDao().setPolicy(apps, policy);
        for (InstalledAppInfo app : apps) {
            app.setStatus(policy);
            if (FireWallProxy.isRunning()) {
                FireWallProxy.sendPackagePermission(context, app.getUid(), policy);
            }
        }
    }
    
    /**
     * Uids below 10000 get 3, uids missing from uidToPackage get 0, and any other uid returns its
     * app's stored status. No ready.block() call comes first, so the answer reflects whatever the
     * maps hold at that moment.
     */
    public final int getPolicyForUid(int uid) {
        if (uid < 10000) {// system UID, not filtered.
            return 3;
        }
        synchronized (lock) {
            if (uidToPackage.indexOfKey(uid) < 0) {// uid not found.
                return 0;
            }
            String pkgName = uidToPackage.get(uid);
            InstalledAppInfo info = packageToInfo.get(pkgName);
            return info.getStatus();
        }
    }
    
    /**
     * Looks up packageToInfo. Returns false when the package is unknown or its
     * uid is below 10000. Otherwise it stores the flag in memory and in the database and returns
     * true, even if no firewall rule is sent.
     */
    public final boolean setAccelerationPermission(String pkgName, boolean enabled) {
        synchronized (lock) {
            InstalledAppInfo app = packageToInfo.get(pkgName);
            
            if (app == null) {
                new StringBuilder("no app info for:").append(pkgName);
                DebugLog.info();
                return false;
            }
            if (app.getUid() < 10000) {
                new StringBuilder("Enabled uid invalid:").append(app.getUid())
                    .append(" for ").append(pkgName);
                DebugLog.warn();
                return false;
            }
            // The flag is kept as 1 or 0, the same encoding later sent in the firewall rule.
            app.setAllowed(enabled ? 1 : 0);
            DaoManager.getInstance(context).getAppDao().setAllowed(app);
            new StringBuilder("package ID:").append(pkgName).
                append(" acceleration permission:").append(enabled);
            DebugLog.info();
            // send FW rule.
            if (FireWallProxy.isAccelerating()) {
                FireWallProxy.sendAccelerationPermission(context, app.getUid(),
                        (enabled ? 1 : 0));
            } 
            return true;
        }
    }
    
    /**
     * Returns false while FireWallProxy is not accelerating, before any parsing; after that check,
     * a non-numeric uid or byte string throws NumberFormatException. Uids below 10000 are folded
     * onto uid 0, so uid 1000 with "512" is looked up and stored as uid 0 with 512 bytes. False
     * also comes back when the resulting uid has no package.
     */
    public final boolean setTrafficCounter(int type, String uid_str, String bytes_str) {
        if (!FireWallProxy.isAccelerating()) {
            return false;
        }
        int uid = Integer.parseInt(uid_str);
        long bytes = Long.parseLong(bytes_str);
        if (uid < 10000) {// count system UIDs as 0.
            uid = 0;
        }
        
        ready.block();
        final String pkgName;
        final InstalledAppInfo app;
        synchronized (lock) {
            if (uidToPackage.indexOfKey(uid) < 0) {
                return false;
            }
            pkgName = uidToPackage.get(uid);
            app = packageToInfo.get(pkgName);
        }
        // Bytes are recorded only for apps whose allowed flag is set; the app object is used after
        // lock has been released.
        if (!app.isAllowed()) {
            return false;
        }
        // Type 1 adds the bytes to the wifi totals and type 2 to the mobile totals, both in memory
        // and through the main DAO. Any other type records nothing but still returns true.
        switch (type) {
        case 1:
            app.addWifiBytes(bytes);
            DaoManager.getInstance(context).getMainDao().addWifiBytes(uid, bytes);
            break;
        case 2:
            app.addMobileBytes(bytes);
            DaoManager.getInstance(context).getMainDao().addMobileBytes(uid, bytes);
            break;
        }
        return true;
    }
    
    /**
     * Parses both strings with the wrapper valueOf calls, which throw NumberFormatException on bad
     * input, then waits on ready and drops uids unknown to uidToPackage without error. Unlike
     * setTrafficCounter, this method does not fold uids below 10000 onto 0 and does not check the
     * allowed flag.
     */
    public final void addTrafficCounter(int function, String uidStr, String bytesStr) {
        final int uid = Integer.valueOf(uidStr);
        final long bytes = Long.valueOf(bytesStr);
        
        ready.block();
        final String pkgName;
        final InstalledAppInfo app; 
        synchronized (lock) {
            if (uidToPackage.indexOfKey(uid) < 0) {
                return;
            }
            pkgName = uidToPackage.get(uid);
            app = packageToInfo.get(pkgName);
            // Function 1 adds the bytes to both the upload and foreground totals, and function 2
            // to both the download and background totals; other values change nothing. Nothing
            // here is written to the database.
            switch (function) {
            case 1:
                app.setUploadBytes(app.getUploadBytes() + bytes);
                app.addForegroundBytes(bytes);
                break;
            case 2:
                app.setDownloadBytes(app.getDownloadBytes() + bytes);
                app.addBackgroundBytes(bytes);
                break;
            }
        }
    }
    
    /**
     * Negative diffs are dropped, but a diff of 0 still reaches the app and the database. The uid
     * must map to a package that packageToInfo also holds, and a miss at either step only logs.
     * This method does not wait on ready.
     */
    public final void addForegroundTime(int uid, long diff) {
        if (diff < 0) return; // ignore bad values.
        
        synchronized (lock) {
            if (uidToPackage.indexOfKey(uid) < 0) {
                new StringBuilder("[Front] uid:").append(uid).append(" not exists.");
                DebugLog.info();
                return;
            }
            
            String pkg = uidToPackage.get(uid);
            if (!packageToInfo.containsKey(pkg)) {
                new StringBuilder("[front] pid not exists for uid:").append(uid);
                DebugLog.info();
                return;
            }
            
            InstalledAppInfo app = packageToInfo.get(pkg);
            app.addQuota(diff);
            // The database write runs while lock is held, so other threads entering lock wait for
            // it to finish.
            DaoManager.getInstance(context).getAppDao().addForegroundTime(pkg, diff);
        }
    }
    
    /**
     * Bumps the in-memory upload count for function 1 or the download count for function 2;
     * unknown uids and other function values change nothing, and nothing is persisted. Each count
     * is read and written in one locked step.
     */
    public final void incrementCounter(int function, String uidStr) {

        final int uid = Integer.valueOf(uidStr);
        
        ready.block();
        final String pkgName;
        final InstalledAppInfo app;
        synchronized (lock) {
            if (uidToPackage.indexOfKey(uid) < 0) return;
            
            pkgName = uidToPackage.get(uid);
            app = packageToInfo.get(pkgName);
            switch (function) {
            case 1:
                app.setUploadCount(app.getUploadCount() + 1);
                break;
            case 2:
                app.setDownloadCount(app.getDownloadCount() + 1);
                break;
            default:
                break;
            }
        }
    }
    
    public final String getStoredKey() {
        return selfPackage;
    }
    
    public final int getDefaultUid() {
        ready.block();
        return settings.getSelfUid();
    }
    
    /**
     * Does not wait on ready, and returns null for unknown packages.
     */
    public final InstalledAppInfo getAppInfo(String packageName) {
        synchronized (lock) {
            return packageToInfo.get(packageName);
        }
    }

    public final boolean hasAppInfo(String packageName) {
        ready.block();
        synchronized (lock) {
            return packageToInfo.containsKey(packageName);
        }
    }
    
    /**
     * The app's own uid yields null, just as an unknown uid does.
     */
    public final String getPackageNameForUid(int uid) {
        if (uid == settings.getSelfUid()) return null;
        synchronized (lock) {
            if (uidToPackage.indexOfKey(uid) < 0) {
                return null;
            }
            return uidToPackage.get(uid);
        }
    }
    
    /**
     * A copy of newInfos taken after ready; only the totals below read it, adding it to the
     * activeInfos copy from getAllApps.
     */
    private ArrayList<InstalledAppInfo> getAppSnapshot() {
        ready.block();
        synchronized (lock) {
            return new ArrayList<InstalledAppInfo>(newInfos);
        }
    }
    
    public final ArrayList<InstalledAppInfo> getAllApps() {
        ready.block();
        synchronized (lock) {
            return new ArrayList<InstalledAppInfo>(activeInfos);
        }
    }
    
    /**
     * Walks activeInfos in order. Only the first app whose package isPackageRegistered accepts is
     * replaced by getAggregatedInfo(); any later registered package goes through the same allowed
     * and restricted checks as other apps. An app is listed when it is allowed and not restricted,
     * so a restricted app is left out even with its allowed flag set. The restricted list is
     * fetched before lock is taken.
     */
    public final List<InstalledAppInfo> getEnabledApps() {
        ready.block();
        boolean selfHandled = false;
        List<InstalledAppInfo> list = new ArrayList<InstalledAppInfo>();
        List<String> restricted = PackageRecordManager.getInstance(context).getRestrictedPackages();
        synchronized (lock) {
            for (InstalledAppInfo app : activeInfos) {
                if (selfHandled == false
                        && AppManager.getInstance(context).isPackageRegistered(app.getPackageName())) {
                    selfHandled = true;
                    list.add(AppManager.getInstance(context).getAggregatedInfo());
                    continue;
                }
                if (app.isAllowed()) {
                    if (restricted.contains(app.getPackageName())) {
                        new StringBuilder("Blocked:").append(app.getAppName());
                        DebugLog.info();
                        continue;
                    }
                    list.add(app);
                }
            }
        }
        return list;
    }
    
    /**
     * Lists unregistered apps that are either not allowed or restricted. An allowed, unrestricted
     * app is left out, and a restricted app appears even with its allowed flag set; registered
     * packages never appear.
     */
    public final List<InstalledAppInfo> getVisibleApps() {
        ready.block();
        List<InstalledAppInfo> list = new ArrayList<InstalledAppInfo>();
        List<String> restricted = PackageRecordManager.getInstance(context).getRestrictedPackages();
        synchronized (lock) {
            for (InstalledAppInfo info : activeInfos) {
                if (!AppManager.getInstance(context).isPackageRegistered(info.getPackageName())) {
                    if (!info.isAllowed() || restricted.contains(info.getPackageName())) {
                        list.add(info);
                    }
                }
            }
        }
        return list;
    }

    /**
     * The map is new, but its InstalledAppInfo values are the same objects held internally, so
     * changes to them show through.
     */
    public final HashMap<String, InstalledAppInfo> getAppMapCopy() {
        ready.block();
        synchronized (lock) {
            return new HashMap<String, InstalledAppInfo>(packageToInfo);
        }
    }
    
    /**
     * Unknown packages count as 0; this method does not wait on ready.
     */
    public final long getTotalTraffic(String pkgName) {
        synchronized (lock) {
            return !packageToInfo.containsKey(pkgName) ? 0 :
                    packageToInfo.get(pkgName).getTotalRecentBytes();
        }
    }
    
    public final void resetStats(String pkgName) {
        synchronized (lock) {
            if (packageToInfo.containsKey(pkgName)) {
                InstalledAppInfo info = packageToInfo.get(pkgName);
                info.resetRecentBytes();
            }
        }
    }
    
    /**
     * Reloads wifi and mobile byte totals for both packageToInfo and newInfos from the database.
     * Apps with no database row are reset to 0. The query runs while lock is held.
     */
    public final void refreshTrafficFromDb() {
        synchronized (lock) {
            HashMap<Integer, InstalledAppInfo> records =
                DaoManager.getInstance(context).getMainDao().getTrafficByUid();
            Set<String> keys = packageToInfo.keySet();
    
            for (String key : keys) {
                InstalledAppInfo info = packageToInfo.get(key);
                if (records.containsKey(info.getUid())) {
                    InstalledAppInfo rec = records.get(info.getUid());
                    info.setWifiBytes(rec.getWifiBytes());
                    info.setMobileBytes(rec.getMobileBytes());
                } else {// traffic not found in DB.
                    info.setWifiBytes(0);
                    info.setMobileBytes(0);
                }
            }
            // newInfos is walked as well, with the same per-uid rule applied to its entries.
            for (int i = 0; i < newInfos.size(); i++) {
                InstalledAppInfo info = newInfos.get(i);
                if (records.containsKey(info.getUid())) {
                    InstalledAppInfo rec = records.get(info.getUid());
                    info.setWifiBytes(rec.getWifiBytes());
                    info.setMobileBytes(rec.getMobileBytes());
                } else {// traffic not found in DB.
                    info.setWifiBytes(0);
                    info.setMobileBytes(0);
                }
            }
        }
    }
    
    /**
     * Adds the upload and download counts of every app in getAllApps and then of every app in
     * getAppSnapshot, summing into an int. Each list is copied under lock, but the two copies are
     * taken separately.
     */
    public final int getTotalCount() {
        int result = 0;
        for (InstalledAppInfo info : getAllApps()) {
            result += (info.getUploadCount());
            result += (info.getDownloadCount());
        }
        for (InstalledAppInfo info : getAppSnapshot()) {
            result += (info.getUploadCount());
            result += (info.getDownloadCount());
        }
        return result;
    }
    
    /**
     * Reads the same two lists as getTotalCount, but passes each upload count through
     * AppUtils.calcWeight and each download count through AppUtils.getWeight before summing into a
     * long.
     */
    public final long getTotalBytes() {
        long result = 0;
        for (InstalledAppInfo info : getAllApps()) {
            result += AppUtils.calcWeight(info.getUploadCount());
            result += AppUtils.getWeight(info.getDownloadCount());
        }
        for (InstalledAppInfo info : getAppSnapshot()) {
            result += AppUtils.calcWeight(info.getUploadCount());
            result += AppUtils.getWeight(info.getDownloadCount());
        }
        return result;
    }
    
    /**
     * Only download counts contribute here; each is passed through AppUtils.getTrafficPrice and
     * summed as a float.
     */
    public final float getTotalSizeMb() {
        float result = 0;
        for (InstalledAppInfo info : getAllApps()) {
            result += AppUtils.getTrafficPrice(info.getDownloadCount());
        }
        for (InstalledAppInfo info : getAppSnapshot()) {
            result += AppUtils.getTrafficPrice(info.getDownloadCount());
        }
        return result;
    }
    
    /**
     * listeners is a plain ArrayList, so changes to it are confined to the main thread, and any
     * other thread gets a RuntimeException. A listener already present is not added twice.
     */
    public final void addListener(PackageEventListener listener) {
        if (!AppUtils.isMainThread())
            throw new RuntimeException("Call on NON-UI thread");
        if (!listeners.contains(listener))
            listeners.add(listener);
    }
    
    public final void removeListener(PackageEventListener listener) {
        if (!AppUtils.isMainThread())
            throw new RuntimeException("Call on NON-UI thread");
        if (listeners.contains(listener))
            listeners.remove(listener);
    }
    
    /**
     * Iterates listeners with no thread check; a call made on the main thread cannot overlap
     * addListener or removeListener, which are limited to that thread.
     */
    public final void notifyAppRemoved(String packageName) {
        for (PackageEventListener listener : listeners) {
            listener.onPackageRemoved(packageName);
        }
    }
    
    public final void notifyAppAdded(String packageName) {
        for (PackageEventListener listener : listeners) {
            listener.onPackageAdded(packageName);
        }
    }

    /**
     * getTotalBlockCount, getTotalFlow and getTotalSavedFlow return the same values as
     * getTotalCount, getTotalBytes and getTotalSizeMb.
     */
    public final int getTotalBlockCount() {
        return getTotalCount();
    }

    public final long getTotalFlow() {
        return getTotalBytes();
    }

    public final float getTotalSavedFlow() {
        return getTotalSizeMb();
    }

    /** Packages folded into the aggregated system entry are not listed on their own. */
    public final boolean isIgnored(String packageName) {
        return isPackageRegistered(packageName);
    }

    /**
     * Asks PackageRecordManager without waiting on ready; the answer is false before that
     * manager's reload.
     */
    public final boolean isDenied(String packageName) {
        return PackageRecordManager.getInstance(context).isRestricted(packageName);
    }

    /**
     * Returns the base class's getUidList() unchanged.
     */
    public final Iterable<Integer> getSystemAcceleratedUids() {
        return getUidList();
    }

    /**
     * Both refresh and refreshAppList only reload the traffic totals from the database.
     */
    public final void refresh() {
        refreshTrafficFromDb();
    }

    public final void refreshAppList() {
        refreshTrafficFromDb();
    }
}
