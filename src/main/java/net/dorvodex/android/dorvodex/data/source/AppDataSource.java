/*
 * Declares the contract for loading, saving and removing per-app information and for reporting app
 * settings, traffic, installs and app lists. Loads report through callbacks, while the save,
 * remove and report methods return nothing.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;

import java.util.List;

import net.dorvodex.android.dorvodex.data.AppInfo;

public interface AppDataSource {

    interface LoadAppInfoListCallback {

        void onAppInfoListLoaded(List<AppInfo> appList);

        /**
         * Unlike the account callbacks, app failures carry no status code, content or info.
         */
        void onLoadFailed();

    }

    interface LoadAppInfoCallback {

        void onAppInfoLoaded(AppInfo appInfo);

        void onLoadFailed();

    }

    void refreshAppList();

    void loadAppInfoList(@NonNull LoadAppInfoListCallback callback);

    void loadAppInfo(String packageName, @NonNull LoadAppInfoCallback callback);

    void saveAppInfo(AppInfo appInfo);

    void removeAppInfo(String packageName);

    void reportAppSettings(String packageName, boolean isWifi);

    void reportAppFlow(int uid);

    void addAppFlow(String packageName, long flowInB, boolean addNow);

    void reportAppList(List<AppInfo> appList);

    void reportAppInstall(String packageName);

    void reportAppUninstall(String packageName);
}
