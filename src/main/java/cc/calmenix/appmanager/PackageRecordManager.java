/*
 * Tracks every package seen as an AppRecord keyed by package name, together with a uid-to-packages
 * index, a dirty list of removed packages awaiting trimRecords, and restricted and limited package
 * lists derived from uid lists read through the restriction DAO. reload must run first: until then
 * packageRecords and the derived lists are null, and most methods return early or report 0, false
 * or an empty string. All of this state is guarded by lock, and most changes are written through
 * the package record DAO while it is held. Install and removal events update records and history,
 * and restriction changes reach AppManager through calls made after lock is released.
 */
package cc.calmenix.appmanager;

import android.content.Context;
import android.text.TextUtils;

import cc.calmenix.database.DaoManager;
import cc.calmenix.sync.PendingItem;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public final class PackageRecordManager {

    private static PackageRecordManager instance = null;
    
    public static synchronized PackageRecordManager getInstance(Context context) {
        if (null == instance) {
            instance = new PackageRecordManager(context);
        }
        return instance;
    }
    
    /**
     * Guards packageRecords, uidPackages, dirtyPackages, and the restricted and limited uid and
     * package lists.
     */
    private final Object lock = new Object();
    private Context context;
    ///// concurrent local data start.
    //  package local package records.
    private HashMap<String, AppRecord> packageRecords = null;
    //  uid-package index, built from packageRecords.
    private HashMap<Integer, List<String>> uidPackages = null;
    //  dirty packages to be trimmed(removed).
    private List<String> dirtyPackages = null;
    ///// concurrent local data end.
    
    // restricted uids and their packages.
    private List<Integer> restrictedUids;
    private List<String> restrictedPackages;

    private List<Integer> limitedUids;// limited uids
    private List<String> limitedPackages;// limited packages
    
    /**
     * Keeps the application context rather than the one passed in, so the singleton does not hold
     * an activity or service context.
     */
    private PackageRecordManager(Context context) {
        this.context = context.getApplicationContext();
    }
    
    /**
     * The caller must hold lock, and reload must have run, because every list used here is created
     * there. Uid 0 is never indexed, and a package is added to a uid's list only once. If the uid
     * is in restrictedUids or limitedUids, the package also joins restrictedPackages or
     * limitedPackages, so a package newly indexed under a restricted uid is restricted at once.
     */
    private void addUidPackage(int uid, String packageName) {
        if (uid == 0) return;
        if (uidPackages.containsKey(uid)) {
            List<String> packages = uidPackages.get(uid);
            if (!packages.contains(packageName)) {
                packages.add(packageName);
            }
        } else {
            List<String> packages = new ArrayList<String>();
            packages.add(packageName);
            uidPackages.put(uid, packages);
        }
        
        //mark uid packages as restricted.
        if (restrictedUids.contains(uid) && !restrictedPackages.contains(packageName)) {
            restrictedPackages.add(packageName);
        }
        if (limitedUids.contains(uid) && !limitedPackages.contains(packageName)) {
            limitedPackages.add(packageName);
        }
    }
    
    /**
     * Returns "" for uid 0, for an unindexed uid, or when no record is usable. Otherwise it walks
     * the uid's packages in index order and stops at the first record whose packageName field is
     * not empty.
     */
    public final String getPackageForUid(int uid) {
        if (uid == 0) return "";
        
        String pkgName = "";
        synchronized (lock) {
            if (uidPackages != null && uidPackages.containsKey(uid)) {
                for (String packageName : uidPackages.get(uid)) {
                    if (!packageRecords.containsKey(packageName)) {
                        continue;
                    }
                    pkgName = packageRecords.get(packageName).packageName;
                    if (!TextUtils.isEmpty(pkgName)) {
                        break;
                    }
                }
            }
        }
        return pkgName;
    }
    
    /**
     * Returns a copy, so callers can iterate it without holding lock.
     */
    public final List<String> getRestrictedPackages() {
        synchronized (lock) {
            return new ArrayList<String>(restrictedPackages);
        }
    }
    
    /**
     * Sets flags on every recorded package of the uid, both in memory and in the database; an
     * unindexed uid, or any uid before reload, is only logged.
     */
    public final void setUidFlags(int uid, int flags) {
        synchronized (lock) {
            if (uidPackages != null && uidPackages.containsKey(uid)) {
                for (String packageName : uidPackages.get(uid)) {
                    AppRecord record = packageRecords.get(packageName);
                    if (record != null) {
                        record.flags = flags;
                        DaoManager.getInstance(context).getPackageRecordDao().updateFlags(packageName, flags);
                    }
                }
            } else {
                new StringBuilder("no record for:").append(uid);
                DebugLog.info();
            }
        }
    }
    
    /**
     * The database is updated before the null check, so the change persists even before reload.
     * restrictedPackages is then rebuilt from the freshly read uid list, including only packages
     * indexed under those uids. Afterwards, outside lock, every restricted package loses
     * acceleration, not just packageName: a restricted uid indexing two packages yields two
     * setAccelerationPermission(..., false) calls.
     */
    public final void refreshRestricted(String packageName) {
        if (packageName == null) return;
        
        DaoManager.getInstance(context).getRestrictionDao().updateRestricted(packageName);
        synchronized (lock) {
            if (restrictedPackages == null || uidPackages == null) return;
            restrictedPackages.clear();
            restrictedUids = DaoManager.getInstance(context).getRestrictionDao().getRestrictedUids();
            for (Integer uid : restrictedUids) {
                if (uidPackages.containsKey(uid)) {
                    restrictedPackages.addAll(uidPackages.get(uid));
                }
            }
        }
        for (String pkg : getRestrictedPackages()) {
            AppManager.getInstance(context).setAccelerationPermission(pkg, false);
        }
    }

    /**
     * History is recorded before the reload check. A known package is taken off the dirty list,
     * has a nonzero order reset to 0 in the database, and is re-indexed under its id. An unknown
     * package gets a new record with id 0 that is inserted into the database but not indexed;
     * updatePackageRecord can give it a uid later.
     */
    public final void onPackageInstalled(String packageName, String appName) {
        new StringBuilder("[Package] ").append(packageName).append(", ").append(appName);
        DebugLog.info();
        DaoManager.getInstance(context).getPackageHistoryDao().recordInstall(packageName, appName);
        synchronized (lock) {
            if (packageRecords == null) return;
            if (dirtyPackages.contains(packageName)) {
                dirtyPackages.remove(packageName);
            }
            if (packageRecords.containsKey(packageName)) {
                AppRecord item = packageRecords.get(packageName);
                if (item.order > 0) {
                    DaoManager.getInstance(context).getPackageRecordDao().updateRemovedTime(packageName, 0L);
                }
                item.order = 0; // mark as installed;
                addUidPackage(item.id, packageName);
            } else {
                new StringBuilder("[Package] ").append(packageName).append(" mark as install");
                DebugLog.info();
                AppRecord item = new AppRecord(
                        packageName, appName, 0, 0L, 0, 0);
                DaoManager.getInstance(context).getPackageRecordDao().insert(item);
                packageRecords.put(packageName, item);
            }
        }
    }

    /**
     * Replaces the local records and syncs them with the database.
     * 
     * @param records
     */
    public final void reload(HashMap<String, AppRecord> records) {
        // Both uid lists are re-read on every call. On a repeat call the existing lists are
        // emptied in place, and on the first call they are created, which is what moves the class
        // out of its unloaded state. The passed map is copied into a new HashMap whose AppRecord
        // values are the caller's objects, and syncWithDatabase then changes those objects.
        synchronized (lock) {
            restrictedUids = DaoManager.getInstance(context).getRestrictionDao().getRestrictedUids();
            limitedUids = DaoManager.getInstance(context).getRestrictionDao().getLimitedUids();
            if (packageRecords != null) {
                restrictedPackages.clear();
                limitedPackages.clear();
                uidPackages.clear();
                packageRecords.clear();;
                packageRecords = null;
                dirtyPackages.clear();
            } else {
                restrictedPackages = new ArrayList<String>();
                limitedPackages = new ArrayList<String>();
                uidPackages = new HashMap<Integer, List<String>>();
                dirtyPackages = new ArrayList<String>();
            }
            packageRecords = new HashMap<String, AppRecord>(records);
            syncWithDatabase();
        }
    }
    
    /**
     * sync with database.
     */
    private void syncWithDatabase() {
        // Must run with lock held, after packageRecords and the lists exist. A local record
        // missing from the database is inserted and its install recorded, but it is not indexed. A
        // matched record takes id, order, type and flags from the database row, has a nonzero
        // order written back as 0, and is indexed. Each match is removed from dbRecords, so
        // afterwards dbRecords holds only packages absent from the given records.
        HashMap<String, AppRecord> dbRecords = DaoManager.getInstance(context).getPackageRecordDao().loadAll();
        for (String packageName : packageRecords.keySet()) {
            AppRecord local = packageRecords.get(packageName);
            if (!dbRecords.containsKey(packageName)) {
                DaoManager.getInstance(context).getPackageRecordDao().insert(local);
                DaoManager.getInstance(context).getPackageHistoryDao().recordInstall(packageName, local.packageName);
            } else {
                AppRecord remote = dbRecords.get(packageName);
                dbRecords.remove(packageName);
                local.id = remote.id;
                local.order = remote.order;
                local.type = remote.type;
                local.flags = remote.flags;
                if (local.order > 0) {
                    DaoManager.getInstance(context).getPackageRecordDao().updateRemovedTime(packageName, 0L);
                    local.order = 0; // to just mark if is installed.
                }
                addUidPackage(local.id, packageName);
            }
        }
        // remote-only packages, uninstalled packages indeed.
        for (String packageName : dbRecords.keySet()) {
            AppRecord remote = dbRecords.get(packageName);
            long time = remote.order;
            remote.markRemoved();
            if (time == 0) {
                DaoManager.getInstance(context).getPackageHistoryDao().recordUninstall(packageName, remote.packageName);
            }
            if (remote.isObsolete()) {
                new StringBuilder("remove:").append(remote.packageName);
                DebugLog.info();
                DaoManager.getInstance(context).getPackageRecordDao().delete(packageName);
                continue;
            }
            packageRecords.put(packageName, remote);
            addUidPackage(remote.id, packageName);
            dirtyPackages.add(packageName);
            if (time != remote.order) {
                DaoManager.getInstance(context).getPackageRecordDao().updateRemovedTime(packageName, remote.order);
            }
        }
    }
    
    /**
     * Saves the given items in the database.
     */
    public final boolean saveRecords(List<PendingItem> list,
            JSONArray trafficArray, JSONArray uidUpdate) {
        return DaoManager.getInstance(context).getPackageRecordDao().saveRecords(list, trafficArray, uidUpdate);
    }
    
    
    /**
     * Clears bit 2 of type on every record, so type 3 becomes 1, and then clears the same bit in
     * the database outside lock. Before reload nothing changes, not even the database.
     */
    public final void clearIndexFlags() {
        synchronized (lock) {
            if (packageRecords == null) {
                return;
            }
            for (String packageName : packageRecords.keySet()) {
                AppRecord item = packageRecords.get(packageName);
                item.type &= ~2;
            }
        }
        DaoManager.getInstance(context).getPackageRecordDao().clearIndexFlag(2);
    }
    
    /**
     * Sets bit 2 of type on each recorded package under the uid and writes the flag for that uid
     * to the database. Uid 0, the unloaded state or an unindexed uid does nothing, and indexed
     * packages that lack a record are skipped with a warning.
     */
    public final void setIndexFlag(int uid) {
        if (uid == 0) return;
        synchronized (lock) {
            if (packageRecords == null) {
                DebugLog.info();
                return;
            }
            if (!uidPackages.containsKey(uid)) {
                new StringBuilder("[Package Index] no index:").append(uid);
                DebugLog.info();
                return;
            }
            
            for (String packageName : uidPackages.get(uid)) {
                if (!packageRecords.containsKey(packageName)) {
                    new StringBuilder("[Package Index] no record for(")
                        .append(uid).append(",").append(packageName).append(")");
                    DebugLog.warn();
                    continue;
                }
                AppRecord item = packageRecords.get(packageName);
                item.type |= 2;
                DaoManager.getInstance(context).getPackageRecordDao().setIndexFlag(uid, 2);
            }
        }
    }

    /**
     * Returns 0 for empty names, for unknown packages or before reload; otherwise it returns the
     * record's id.
     */
    public final int getUid(String packageName) {
        if (TextUtils.isEmpty(packageName)) return 0;
        synchronized (lock) {
            if (packageRecords == null || !packageRecords.containsKey(packageName)) {
                return 0;
            }
            return packageRecords.get(packageName).id;
        }
    }
    
    /**
     * Check local cached record for info recorded last time.
     * 
     * @return 0 -- not recorded;
     *         else -- recorded status.
     */
    public final int getFlags(String packageName) {
        synchronized (lock) {
            return packageRecords == null || !packageRecords.containsKey(packageName) ?
                    0 : packageRecords.get(packageName).flags;
        }
    }
    
    /**
     * The uid's package list is copied under lock, and permissions are granted only after the lock
     * is released. The count includes only packages for which setAccelerationPermission returned
     * true, so a uid with three packages, one of them unknown to AppManager, returns 2.
     */
    public final int enableUidPackages(int uid) {
        if (uid == 0) return 0;
        int num = 0;
        List<String> pkgs = null;
        synchronized (lock) {
            if (uidPackages == null || !uidPackages.containsKey(uid)) {
                DebugLog.info();
                return 0;
            }
            pkgs = new ArrayList<String>(uidPackages.get(uid));
        }
        for (String packageName : pkgs) {
            if (AppManager.getInstance(context).setAccelerationPermission(packageName, true)) {
                num++;
            }
        }
        return num;
    }
    
    /**
     * Whether a record exists and its index flag is not set.
     */
    public final boolean isActive(String packageName) {
        synchronized (lock) {
            return packageRecords == null || !packageRecords.containsKey(packageName)
                    ? false : (packageRecords.get(packageName).type & 2) == 0;
        }
    }
    
    /**
     * Handles a removed package.
     */
    public final void onPackageRemoved(String packageName) {
        // Before the record lookup, the package joins the dirty list and leaves
        // restrictedPackages, so even an unknown package is queued for trimRecords, which then
        // deletes any database row for it. For a known package the uninstall is recorded and
        // markRemoved applied. An obsolete record is deleted from the database, the records and
        // the index at once, while any other record stays and has its new order stored. Removal
        // from limitedPackages is left to trimRecords.
        new StringBuilder("[Package] ").append(packageName);
        DebugLog.info();
        
        synchronized (lock) {
            if (packageRecords == null) return;
            
            if (!dirtyPackages.contains(packageName)) {
                dirtyPackages.add(packageName);
            }
            if (restrictedPackages.contains(packageName)) {
                restrictedPackages.remove(packageName);
            }

            if (!packageRecords.containsKey(packageName)) {
                new StringBuilder("[Package] no package ").append(packageName);
                DebugLog.info();
                return;
            }
            AppRecord item = packageRecords.get(packageName);
            DaoManager.getInstance(context).getPackageHistoryDao().recordUninstall(packageName, item.packageName);
            item.markRemoved(); // mark as removed.
            if (item.isObsolete()) {
                DaoManager.getInstance(context).getPackageRecordDao().delete(packageName);
                packageRecords.remove(packageName);
                if (uidPackages.containsKey(item.id)) {
                    uidPackages.get(item.id).remove(packageName);
                }
            } else { // update database;
                DaoManager.getInstance(context).getPackageRecordDao().updateRemovedTime(packageName,
                        item.order);
            }
        }
    }
    
    /**
     * Updates the uid and flags of a package record.
     * 
     * @param packageName
     * @param uid
     * @param flags
     * @param saveChangeNow
     */
    public final void updatePackageRecord(String packageName, int uid, int flags, boolean saveChangeNow) {
        // uid and flags take effect only when above 0, and a new uid also indexes the package
        // under it. The database is written here only when saveChangeNow is false and something
        // changed, so with saveChangeNow true the change stays in memory. After lock is released,
        // the package's stored policy and the given uid go to AppManager.onAccessChanged; this
        // step is skipped when the record is missing or not yet loaded.
        boolean changed = false;
        synchronized (lock) {
            if (packageRecords == null || !packageRecords.containsKey(packageName))
                return;
            
            AppRecord item = packageRecords.get(packageName);
            if (uid > 0) {
                item.id = uid;
                changed = true;
                addUidPackage(uid, packageName);
            }
            if (flags > 0) {
                item.flags = flags;
                changed = true;
            }
            if (!saveChangeNow && changed) {
                DaoManager.getInstance(context).getPackageRecordDao().updateUidAndFlags(packageName, uid, flags);
            }
        }
    
        int rule = DaoManager.getInstance(context).getAppDao().getPolicy(packageName);
        AppManager.getInstance(context).onAccessChanged(packageName, rule, uid);
    }

    /**
     * True for one fixed package name, or for a package whose record id is 1.
     */
    public final boolean isExempt(String packageName) {
        return "calmenix.android.google".equals(packageName)
                || getUid(packageName) == 1;
    }
    
    /**
     * Returns false before reload.
     */
    public final boolean isRestricted(String packageName) {
        synchronized (lock) {
            return restrictedPackages != null && restrictedPackages.contains(packageName);
        }
    }
    
    /**
     * Walks dirtyPackages with its iterator so entries can be removed during the walk. An entry
     * without a record is dropped and its database row deleted. An obsolete record is dropped from
     * every in-memory structure and from the database, while records not yet obsolete stay on the
     * list for a later call.
     */
    public final void trimRecords() {
        synchronized (lock) {
            if (packageRecords == null || dirtyPackages.isEmpty()) {
                return;
            }
            
            Iterator<String> iterator = dirtyPackages.iterator();
            while (iterator.hasNext()) {
                String packageName = iterator.next();
                new StringBuilder("trim:").append(packageName);
                DebugLog.info();
                AppRecord item = packageRecords.get(packageName);
                if (item == null) {
                    new StringBuilder("trim:").append(packageName).append(", no record found");
                    DebugLog.warn();
                    iterator.remove();
                    DaoManager.getInstance(context).getPackageRecordDao().delete(packageName);
                } else {
                    if (item.isObsolete()) {
                        iterator.remove();
                        packageRecords.remove(packageName);
                        if (uidPackages.containsKey(item.id)) {
                            uidPackages.get(item.id).remove(packageName);
                        }
                        if (restrictedPackages.contains(packageName)) {
                            restrictedPackages.remove(packageName);
                        }
                        if (limitedPackages.contains(packageName)) {
                            limitedPackages.remove(packageName);
                        }
                        DaoManager.getInstance(context).getPackageRecordDao().delete(packageName);
                    }
                }
            }
        }
    }
    
    
    /**
     * Follows the same steps as refreshRestricted for the limited lists, but changes no
     * permissions.
     */
    public final void refreshLimited(String packageName) {
        if (packageName == null) return;
        
        DaoManager.getInstance(context).getRestrictionDao().updateLimited(packageName);
        synchronized (lock) {
            if (limitedPackages == null || uidPackages == null) return;
            limitedUids = DaoManager.getInstance(context).getRestrictionDao().getLimitedUids();
            limitedPackages.clear();
            for (Integer uid : limitedUids) {
                if (uidPackages.containsKey(uid)) {
                    limitedPackages.addAll(uidPackages.get(uid));
                }
            }
        }
    }
    
    /**
     * A restricted package is never reported as limited, so a package in both lists gives false.
     * Before reload this returns false, and a null restrictedPackages counts as not restricted.
     */
    public final boolean isLimited(String packageName) {
        synchronized (lock) {
            return limitedPackages != null && 
                    ((restrictedPackages == null || !restrictedPackages.contains(packageName)) &&
                    limitedPackages.contains(packageName));
        }
    }
}
