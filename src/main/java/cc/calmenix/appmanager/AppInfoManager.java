/*
 * Keeps an in-memory index of installed apps for subclasses. uidToPackage maps a uid to a package
 * name, packageToInfo maps that name to its InstalledAppInfo, activeInfos lists those records, and
 * uidList holds the uids whose first record had source type 0. updateInfos reconciles each scanned
 * app with the stored app table, writes uid changes to three tables, and either adds the app to
 * the index or swaps it in through replaceInfo. mergeTraffic then copies stored counters onto
 * indexed records and collects the unindexed ones in newInfos.
 */
package cc.calmenix.appmanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import cc.calmenix.database.DaoManager;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AppInfoManager {
    protected ArrayList<InstalledAppInfo> activeInfos;
    protected Context context;
    /**
     * In this class only updateInfos takes this lock, and only around its index changes;
     * mergeTraffic and replaceInfo do not take it themselves.
     */
    protected final Object lock = new Object();
    /**
     * Filled by mergeTraffic with stored traffic records whose uid is not indexed; nothing in this
     * class clears it, so each call appends again.
     */
    protected ArrayList<InstalledAppInfo> newInfos;
    protected HashMap<String, InstalledAppInfo> packageToInfo;
    /**
     * Used only by registerPackage to spot repeated package names. It is separate from
     * packageToInfo, so registering an app does not add it to the index.
     */
    protected HashMap<String, InstalledAppInfo> seenPackages;
    /**
     * Holds the uids whose first indexed record had source type 0. updateInfos replaces such a
     * record when a later record for the same uid has a different source type.
     */
    protected ArrayList<Integer> uidList;
    protected SparseArray<String> uidToPackage;

    public AppInfoManager(Context context) {
        this.context = context.getApplicationContext();
        this.uidList = new ArrayList<>();
        this.uidToPackage = new SparseArray<>();
        this.packageToInfo = new HashMap<>();
        this.activeInfos = new ArrayList<>();
        this.newInfos = new ArrayList<>();
        this.seenPackages = new HashMap<>();
    }

    /**
     * Records the app and returns true the first time a non-empty package name appears. An empty
     * or null name, or a name already recorded, returns false and leaves the map unchanged.
     */
    protected final boolean registerPackage(InstalledAppInfo netApp) {
        String pkgId = netApp.getPackageName();
        if (TextUtils.isEmpty(pkgId)) {
            return false;
        }
        if (this.seenPackages.containsKey(pkgId)) {
            new StringBuilder("detected same pid:").append(pkgId);
            DebugLog.logWarning();
            return false;
        }
        this.seenPackages.put(pkgId, netApp);
        return true;
    }

    /**
     * Swaps netApp in for the record currently indexed under netApp's uid, carrying over the old
     * record's counts, byte totals, status and allowed flag so the newcomer keeps its history. The
     * uid must already be indexed; otherwise the old record is missing and reading its counters
     * fails with a NullPointerException.
     */
    protected final void replaceInfo(InstalledAppInfo netApp) {
        Integer uid = Integer.valueOf(netApp.getUid());
        String pkgId = netApp.getPackageName();
        String oldPackage = this.uidToPackage.get(uid.intValue());
        InstalledAppInfo oldApp = this.packageToInfo.get(oldPackage);
        netApp.setUploadBytes(oldApp.getUploadBytes());
        netApp.setDownloadBytes(oldApp.getDownloadBytes());
        netApp.setUploadCount(oldApp.getUploadCount());
        netApp.setDownloadCount(oldApp.getDownloadCount());
        netApp.setWifiBytes(oldApp.getWifiBytes());
        netApp.setMobileBytes(oldApp.getMobileBytes());
        netApp.setStatus(oldApp.getStatus());
        netApp.setAllowed(oldApp.getAllowed());
        // remove relies on equals, which compares package names, so it drops the first entry with
        // the old package name.
        this.activeInfos.remove(oldApp);
        this.packageToInfo.remove(oldPackage);
        this.uidToPackage.remove(uid.intValue());
        // An Integer is passed, so this removes that uid value rather than the element at that
        // index. The uid is not added back, so a replaced record is never replaced again.
        this.uidList.remove(uid);
        this.uidToPackage.put(uid.intValue(), pkgId);
        this.packageToInfo.put(pkgId, netApp);
        this.activeInfos.add(netApp);
    }

    /**
     * For each stored traffic record, first overwrites its wifi and mobile bytes with the totals
     * that the main table keeps for the same uid. It then copies the six counters onto the indexed
     * record for that uid, or queues the record in newInfos when the uid is not indexed. Call it
     * after updateInfos has built the index, since with an empty index every record lands in
     * newInfos.
     */
    protected final void mergeTraffic() {
        HashMap<Integer, InstalledAppInfo> historicMap = DaoManager.getInstance(this.context).getMainDao().getUidMap();
        for (InstalledAppInfo info : DaoManager.getInstance(this.context).getAppNetDao().getAll()) {
            if (historicMap.containsKey(Integer.valueOf(info.getUid()))) {
                InstalledAppInfo histInfo = historicMap.get(Integer.valueOf(info.getUid()));
                info.setWifiBytes(histInfo.getWifiBytes());
                info.setMobileBytes(histInfo.getMobileBytes());
            }
            if (this.uidToPackage.indexOfKey(info.getUid()) < 0) {
                this.newInfos.add(info);
            } else {
                InstalledAppInfo installInfo = this.packageToInfo.get(this.uidToPackage.get(info.getUid()));
                installInfo.setUploadCount(info.getUploadCount());
                installInfo.setUploadBytes(info.getUploadBytes());
                installInfo.setDownloadCount(info.getDownloadCount());
                installInfo.setDownloadBytes(info.getDownloadBytes());
                installInfo.setWifiBytes(info.getWifiBytes());
                installInfo.setMobileBytes(info.getMobileBytes());
            }
        }
    }

    /**
     * Each scanned app takes its status and allowed flag from its stored row, except that the
     * record isSystem recognises is always allowed. A changed uid is rewritten everywhere; for
     * example, a stored uid of 10050 with a scanned uid of 10061 becomes 10061 in the app, traffic
     * and main tables.
     */
    protected final void updateInfos(List<InstalledAppInfo> infos) {
        HashMap<String, InstalledAppInfo> dbMap = DaoManager.getInstance(this.context).getAppDao().getPackageMap();
        for (InstalledAppInfo info : infos) {
            String packageName = info.getPackageName();
            if (dbMap.containsKey(packageName)) {
                InstalledAppInfo dbInfo = dbMap.get(packageName);
                info.setStatus(dbInfo.getStatus());
                if (info.isSystem()) {
                    info.setAllowed(1);
                } else {
                    info.setAllowed(dbInfo.getAllowed());
                }
                int oldUid = dbInfo.getUid();
                int newUid = info.getUid();
                if (newUid != oldUid) {
                    DaoManager.getInstance(this.context).getAppDao().updatePackageUid(packageName, oldUid, newUid);
                    DaoManager.getInstance(this.context).getAppNetDao().updateUid(oldUid, newUid);
                    DaoManager.getInstance(this.context).getMainDao().updateUid(oldUid, newUid);
                }
            } else {
                if (info.getSourceType() == 0 || info.getSourceType() == -1) {
                    info.setStatus(3);
                } else {
                    info.setStatus(1);
                }
                DaoManager.getInstance(this.context).getAppDao().insert(info);
            }
            dbMap.remove(packageName);
            // Only the index changes run under the lock; the database reads and writes above
            // happen outside it.
            synchronized (this.lock) {
                if (this.uidToPackage.indexOfKey(info.getUid()) < 0) {
                    Integer uid = Integer.valueOf(info.getUid());
                    String pid = info.getPackageName();
                    // Only source type 0 puts the uid in uidList, which marks the record as
                    // replaceable by a later record for the same uid.
                    if (info.getSourceType() == 0) {
                        this.uidList.add(uid);
                    }
                    this.uidToPackage.put(uid.intValue(), pid);
                    this.packageToInfo.put(pid, info);
                    this.activeInfos.add(info);
                } else if (this.uidList.contains(Integer.valueOf(info.getUid()))) {
                    if (info.getSourceType() != 0) {
                        replaceInfo(info);
                    }
                }
            }
        }
    }
}
