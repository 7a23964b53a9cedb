/*
 * Builds and caches the list of device apps that hold the INTERNET permission, and merges each
 * scan with the stored records in AppLocalDataSource. The first loadAppInfoList, or any call after
 * removeAppInfo, saveAppInfo or refreshAppList sets the dirty flag, loads the stored list. It then
 * scans the package manager and writes back installs, uninstalls and changed uids or names. Last
 * it attaches 30-day traffic and icons before caching. addAppFlow and reportAppSettings change the
 * cached AppInfo objects in place, so callers holding the list see those changes. Report calls are
 * forwarded to the remote source.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Pair;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dorvodex.android.dorvodex.data.AppInfo;
import net.dorvodex.android.dorvodex.data.source.local.AppLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AppRemoteDataSource;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

/**
 * AppInfo Repository
 */
public class AppRepository implements AppDataSource {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built repository to
     * other threads.
     */
    private static volatile AppRepository INSTANCE = null;

    private PackageManager mPackageManager;

    private AppDataSource mAppRemoteDataSource;

    private AppLocalDataSource mAppLocalDataSource;

    /**
     * Null until the first load finishes. After that it holds only apps found on the device in the
     * last scan, never uninstalled ones.
     */
    private List<AppInfo> mCacheAppList;

    /**
     * Set by removeAppInfo, saveAppInfo and refreshAppList. Cleared only after a successful merge,
     * which forces the next loadAppInfoList to rebuild instead of serving the cache.
     */
    private boolean mCacheAppListIsDirty = false;

    private String mSelfPackageName;

    /**
     * Fallback icon for apps whose icon cannot be loaded, and the icon of the synthetic system
     * entry.
     */
    private Drawable mDefaultIcon;

    /**
     * Label given to the synthetic uid-0 entry that retrievingPackages appends to every scan.
     */
    private String mSystemAppName;

    private AppRepository(Context context, @NonNull AppLocalDataSource localDataSource, @NonNull AppRemoteDataSource remoteDataSource) {
        mSelfPackageName = context.getPackageName();
        mAppLocalDataSource = localDataSource;
        mAppRemoteDataSource = remoteDataSource;
        mPackageManager = context.getPackageManager();
        // API 21 added the getDrawable overload that takes a theme; passing null keeps the
        // untinted resource.
        if (Build.VERSION.SDK_INT >= 21) {
            mDefaultIcon = context.getResources().getDrawable(R.mipmap.ic_launcher, null);
        } else {
            mDefaultIcon = context.getResources().getDrawable(R.mipmap.ic_launcher);
        }
        mSystemAppName = context.getResources().getString(R.string.common_system_app_name);
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore theirs. The application context is kept so no Activity outlives its screen through
     * this singleton.
     */
    public static AppRepository getInstance(Context context, AppLocalDataSource appLocalDataSource, AppRemoteDataSource appRemoteDataSource) {
        if (INSTANCE == null) {
            synchronized (AppRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppRepository(context.getApplicationContext(), appLocalDataSource, appRemoteDataSource);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadAppInfoList(@NonNull final LoadAppInfoListCallback callback) {

        Preconditions.checkNotNull(callback);

        // Cache hit: returns the same list object without touching storage or the package manager.
        if (mCacheAppList != null && !mCacheAppListIsDirty) {
            callback.onAppInfoListLoaded(mCacheAppList);
            return;
        }
        // Any other case rebuilds the list from the local store and a fresh package scan.
        if (mCacheAppListIsDirty) {
            retrievingPackages(callback);
        } else {
            retrievingPackages(callback);
        }
    }


    @Override
    public void loadAppInfo(String packageName, @NonNull LoadAppInfoCallback callback) {
        // Not served from the cache; the local source answers directly.
        mAppLocalDataSource.loadAppInfo(packageName, callback);
    }

    @Override
    public void reportAppFlow(int days) {
        mAppRemoteDataSource.reportAppFlow(days);
    }

    /**
     * Does nothing, not even logging, until a list load has filled the cache.
     */
    @Override
    public void addAppFlow(String packageName, long bytes, boolean isWifi) {
        if (mCacheAppList != null) {
            String appName = null;
            int i;
            boolean isBoost = false;
            // Finds the cached entry for the package. The loop stops early only when that entry is
            // boosted, so isBoost ends true only for a boosted app.
            for (i=0;i<mCacheAppList.size();i++) {
                AppInfo mAppInfo = mCacheAppList.get(i);
                if (mAppInfo.getPackageName().equals(packageName)) {
                    appName = mAppInfo.getAppName();
                    if (mAppInfo.isBoost()) {
                        isBoost = true;
                        break;
                    }
                }
            }
            // Only boosted apps have traffic persisted and added to the cached total. For example,
            // a cached flow of 1000 plus 500 new bytes becomes 1500.
            if (isBoost) {
                mAppLocalDataSource.addAppFlow(packageName, bytes, isWifi);

                if (mCacheAppList != null) {
                    for (i=0;i<mCacheAppList.size();i++) {
                        AppInfo mAppInfo = mCacheAppList.get(i);
                        if (mAppInfo != null) {
                            if (mAppInfo.getPackageName().equals(packageName)) {
                                long bytes_total = mAppInfo.getFlow();
                                bytes_total += bytes;
                                mAppInfo.setFlow(bytes_total);
                                break;
                            }
                        }
                    }
                }
            }

            // Logged for both boosted and normal apps; appName stays null when the package is not
            // in the cache.
            DorvodexLogger.debugAndSave("AppTraffic",
                    appName,
                    bytes + " bytes",
                    isWifi ? "wifi" : "cellular",
                    isBoost? "boost" : "normal");
        }
    }

    @Override
    public void removeAppInfo(String packageName) {
        mAppLocalDataSource.removeAppInfo(packageName);
        // The cache may now disagree with storage, so the next load rebuilds it.
        mCacheAppListIsDirty = true;
    }

    @Override
    public void saveAppInfo(AppInfo appInfo ) {
        mAppLocalDataSource.saveAppInfo(appInfo);
        mCacheAppListIsDirty = true;
    }

    @Override
    public void reportAppList(List<AppInfo> list) {
        mAppRemoteDataSource.reportAppList(list);
    }

    /**
     * After the remote report, the setting is applied to every cached entry that shares the
     * package's uid, and each one is persisted locally, so packages sharing a uid stay in step. If
     * the package is not cached, uid stays -1 and no entry matches, because scanned uids are 0 or
     * at least 10000.
     */
    @Override
    public void reportAppSettings(String packageName, boolean isBoost) {
        mAppRemoteDataSource.reportAppSettings(packageName, isBoost);

        int uid = -1;
        for (int i=0;i<mCacheAppList.size();i++) {
            AppInfo appInfo = mCacheAppList.get(i);
            if (appInfo.getPackageName().equals(packageName)) {
                uid = appInfo.getAppUid();
                break;
            }
        }

        for (int i=0;i<mCacheAppList.size();i++) {
            AppInfo appInfo = mCacheAppList.get(i);
            if (appInfo.getAppUid() == uid) {
                appInfo.setBoost(isBoost);
                mAppLocalDataSource.reportAppSettings(appInfo.getPackageName(), isBoost);
            }
        }
    }

    @Override
    public void reportAppInstall(String packageName) {
        mAppRemoteDataSource.reportAppInstall(packageName);
    }

    @Override
    public void reportAppUninstall(String packageName) {
        mAppRemoteDataSource.reportAppUninstall(packageName);
    }

    @Override
    public void refreshAppList() {
        // Only marks the cache stale; the rebuild happens on the next loadAppInfoList.
        mCacheAppListIsDirty = true;
    }

    /**
     * Merges the stored app records with a fresh device scan. If the store fails, it falls back to
     * caching the raw scan.
     */
    private void retrievingPackages(final LoadAppInfoListCallback callback) {

        mAppLocalDataSource.loadAppInfoList(new LoadAppInfoListCallback() {
            @Override
            public void onAppInfoListLoaded(List<AppInfo> localDataList) {
                // Null only when no PackageManager is held, in which case the caller gets
                // onLoadFailed.
                List<AppInfo> currentAppList = retrievingPackages();
                if (currentAppList == null) {
                    callback.onLoadFailed();
                    return;
                }
                // Reports the stored list as it was before this merge changes it.
                reportAppList(localDataList);

                // Starts with every scanned app. Entries found in both sets are re-put below with
                // stored settings copied on, so the final cache is exactly the scanned apps.
                Map<String, AppInfo> uncheckCurrentAppMap = new HashMap<>();
                Map<String, AppInfo> localDataMap = new HashMap<>();
                Map<String, AppInfo> currentAppMap = new HashMap<>();
                for (AppInfo localData : localDataList) {
                    localDataMap.put(localData.getPackageName(), localData);
                }

                for (AppInfo currentData : currentAppList) {
                    currentAppMap.put(currentData.getPackageName(), currentData);
                    uncheckCurrentAppMap.put(currentData.getPackageName(), currentData);
                }

                Set<String> localDataSet = localDataMap.keySet();
                Set<String> currentAppSet = currentAppMap.keySet();
                Set<String> tempSet = new HashSet<>();
                // newly installed apps
                tempSet.clear();
                // Scanned but not stored: saved with the scan's defaults (boost on, not
                // blacklisted) and reported as installed.
                tempSet.addAll(currentAppSet);
                tempSet.removeAll(localDataSet);
                for (String packageName : tempSet) {
                    AppInfo currentApp = currentAppMap.get(packageName);
                    mAppLocalDataSource.saveAppInfo(currentApp);
                    reportAppInstall(packageName);
                }
                // uninstalled apps
                tempSet.clear();
                tempSet.addAll(localDataSet);
                // Stored but not scanned: marked blacklisted and reported once. An
                // already-blacklisted record is skipped, so repeated loads do not report the same
                // uninstall again.
                tempSet.removeAll(currentAppSet);
                for (String packageName : tempSet) {
                    AppInfo localData = localDataMap.get(packageName);
                    if (!localData.isOnBlackList()) {
                        localData.setOnBlackList(true);
                        mAppLocalDataSource.saveAppInfo(localData);
                        reportAppUninstall(packageName);
                    }
                }
                // apps present both locally and on the device
                tempSet.clear();
                tempSet.addAll(localDataSet);
                // Stored and scanned: the uid and name are refreshed from the device, and a
                // blacklisted record is cleared because the app is back. The user's boost and
                // recommend choices are then copied onto the scanned object that goes into the
                // cache.
                tempSet.retainAll(currentAppSet);
                for (String packageName : tempSet) {
                    AppInfo localData = localDataMap.get(packageName);
                    AppInfo currentApp = currentAppMap.get(packageName);
                    localData.setAppUid(currentApp.getAppUid());
                    localData.setAppName(currentApp.getAppName());
                    if (localData.isOnBlackList()) {
                        localData.setOnBlackList(false);
                    }
                    mAppLocalDataSource.saveAppInfo(localData);
                    currentApp.setBoost(localData.isBoost());
                    currentApp.setRecommend(localData.isRecommend());
                    uncheckCurrentAppMap.put(packageName, currentApp);
                }
                // traffic of the last 30 days
                Calendar cal = Calendar.getInstance();
                // Window starts 30 days before now. The two values in the returned pair are
                // summed, for example 2000 + 3000 gives a flow of 5000.
                cal.add(Calendar.DAY_OF_YEAR, -30);
                Date dateToStart = cal.getTime();
                for (AppInfo currentApp  :  uncheckCurrentAppMap.values()) {
                    Pair<Long, Long> pair = mAppLocalDataSource.queryAppFlowFromDate(currentApp.getPackageName(), dateToStart);
                    long totalBytes = pair.first + pair.second;
                    currentApp.setFlow(totalBytes);
                    Drawable icon;
                    // Reloaded from the package manager. The synthetic system entry's package is
                    // not installed, so it takes the default icon here.
                    try {
                        icon = mPackageManager.getApplicationIcon(currentApp.getPackageName());
                    } catch (PackageManager.NameNotFoundException e) {
                        icon = mDefaultIcon;
                    }
                    currentApp.setIcon(icon);
                }

                // Built from HashMap values, so the order of apps in the list is unspecified.
                mCacheAppList = new ArrayList<>(uncheckCurrentAppMap.values());
                mCacheAppListIsDirty = false;
                callback.onAppInfoListLoaded(mCacheAppList);
            }

            @Override
            public void onLoadFailed() {
                List<AppInfo> currentAppList = retrievingPackages();
                if (currentAppList == null) {
                    callback.onLoadFailed();
                    return;
                }
                for (AppInfo appInfo : currentAppList) {
                    mAppLocalDataSource.saveAppInfo(appInfo);
                }
                mCacheAppList = currentAppList;
                callback.onAppInfoListLoaded(mCacheAppList);
            }
        });

    }

    /**
     * Scans installed packages and keeps only user apps that may use the network. Returns null
     * only when there is no PackageManager.
     */
    private List<AppInfo> retrievingPackages() {
        List<AppInfo> appList;
        if (mPackageManager == null) {
            appList = null;
        } else {
            appList = new ArrayList<>();
            List<PackageInfo> packInfos = mPackageManager.getInstalledPackages(PackageManager.GET_META_DATA);
            for (PackageInfo info : packInfos) {
                ApplicationInfo appInfo = info.applicationInfo;
                // The firewall app itself is never listed.
                if(info.packageName.equals(mSelfPackageName)){
                    continue;
                }
                // Packages without the INTERNET permission, or whose name contains a colon, are
                // skipped.
                if((mPackageManager.checkPermission("android.permission.INTERNET", info.packageName) == PackageManager.PERMISSION_DENIED)||info.packageName.contains(":")){
                    continue;
                }
                // Uids below 10000 belong to Android system processes, so only app uids remain.
                if(appInfo.uid < 10000 ){
                    continue;
                }
                AppInfo app = new AppInfo();
                app.setPackageName(info.packageName);
                app.setAppName(mPackageManager.getApplicationLabel(appInfo).toString());
                app.setAppUid(appInfo.uid);
                // New scan entries default to boosted and not blacklisted; the merge later
                // overwrites boost with any stored choice.
                app.setBoost(true);
                app.setOnBlackList(false);
                // An icon load failure is logged and replaced by the default icon, so one bad
                // package does not abort the scan.
                try{
                    app.setIcon(appInfo.loadIcon(mPackageManager));
                }catch (Exception e){
                    DorvodexLogger.debugAndSave("ICON", e.getMessage());
                    app.setIcon(mDefaultIcon);
                }
                appList.add(app);
            }
            // A synthetic entry with uid 0 is always appended last, so system traffic has a row in
            // the list.
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName("calmenix.android.system");
            appInfo.setAppUid(0);
            appInfo.setAppName(mSystemAppName);
            appInfo.setIcon(mDefaultIcon);
            appInfo.setBoost(true);
            appInfo.setOnBlackList(false);
            appList.add(appInfo);
        }
        return appList;
    }

}
