package net.dorvodex.android.dorvodex.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Receives DownloadManager.ACTION_DOWNLOAD_COMPLETE for the apk downloads FileDownLoadManager
 * started (ids in FileDownLoadManager.mApkPaths): frees FileDownLoadManager.downLoadID for the
 * next download and hands the finished apk to the installer, as FileDownLoadManager does for an
 * apk that is already there.
 */
public class ApkDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        FileDownLoadManager.getInstance();
        String path = FileDownLoadManager.mApkPaths.get(id);
        if (path == null) {
            // not one of ours
            return;
        }
        FileDownLoadManager.mApkPaths.remove(id);
        if (FileDownLoadManager.downLoadID == id) {
            FileDownLoadManager.downLoadID = 0;
        }
        File apkFile = new File(path);
        // a failed or cancelled download leaves no file
        if (!apkFile.exists() || apkFile.length() == 0) {
            DorvodexLogger.debugAndSave("apk download " + id + " ended without a file");
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            UpdateUtil.installAPK(context, apkFile);
        } else {
            UpdateUtil.promptInstall(context, Uri.parse("file://" + apkFile));
        }
    }
}
