/*
 * Queues one APK download with the system DownloadManager into the app's external downloads
 * folder, or installs an already downloaded copy whose MD5 matches. getInstance creates both the
 * singleton and the id-to-path map, so it must run before startDownload records a path.
 * startDownload returns the download id on success. Otherwise it returns -3 when the download
 * manager is reported disabled, 0 while an earlier id is still held, -1 when an existing file was
 * installed instead, and -2 when external storage is unavailable.
 */
package net.dorvodex.android.dorvodex.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.LongSparseArray;

import java.io.File;

/**
 * 类描述:根据下载链接下载apk
 */

public class FileDownLoadManager {


    private static FileDownLoadManager instance;
    private static DownloadManager mDownloadManager;

    public static long downLoadID = 0;
    /**
     * Maps each enqueued download id to the absolute path its file is saved to.
     */
    public static LongSparseArray<String> mApkPaths;

    public static FileDownLoadManager getInstance() {
        if (null == instance) {
            synchronized (FileDownLoadManager.class) {
                instance = new FileDownLoadManager();
                mApkPaths = new LongSparseArray<>();
            }
        }
        return instance;
    }


    /**
     * Created once from the application context and reused for every enqueue.
     */
    private static DownloadManager getDM(Context mContext) {
        if (null == mDownloadManager) {
            synchronized (FileDownLoadManager.class) {
                mDownloadManager = (DownloadManager) mContext.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            }
        }
        return mDownloadManager;
    }


    /**
     * 开始下载
     *
     * @param url         网络路径
     * @param apkName     保存的apk名字,同时作为标题
     * @param apkInstruct apk简述
     * @param md5         apk的md5,用于校验已下载的文件
     */
    public long startDownload(final Context mContext, String url, String apkName, String apkInstruct, String md5) {
        boolean downLoadMangerIsEnable = DorvodexUtil.downLoadMangerIsEnable(mContext);
        if (!downLoadMangerIsEnable) {
            return -3;
        }
        // This class sets downLoadID only on enqueue and never clears it, so later calls return 0
        // until it is reset.
        if (downLoadID != 0) {
            return 0;
        }
        boolean isClearClall = clearApk(mContext, apkName, md5);
        if (!isClearClall) {
            return -1;
        }

        File folder = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || folder == null) {
            return -2;
        }

        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        // Mobile and Wi-Fi are allowed, roaming included, and the APK MIME type lets the finished
        // download open as a package.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        req.setVisibleInDownloadsUi(true);
        File outFile = new File(folder, apkName);
        req.setDestinationUri(Uri.fromFile(outFile));
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        req.setAllowedOverRoaming(true);
        req.setTitle(apkName);
        req.setDescription(apkInstruct);
        req.setMimeType("application/vnd.android.package-archive");
        downLoadID = getDM(mContext).enqueue(req);
        mApkPaths.put(downLoadID, outFile.getAbsolutePath());
        return downLoadID;
    }


    // 已下载且md5一致时直接安装并返回false,否则删除旧文件并返回true
    private boolean clearApk(Context mContext, String apkName, String md5) {
        // md5 must be non-null; an empty md5 never matches, so any existing file is deleted and
        // downloaded again.
        File folder = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File apkFile = new File(folder, apkName);
        if (apkFile.exists()) {
            if (!"".equalsIgnoreCase(md5) && md5.equals(UpdateUtil.getMd5(apkFile))) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    UpdateUtil.installAPK(mContext, apkFile);
                } else {
                    Uri fileUri = Uri.parse("file://" + apkFile);
                    UpdateUtil.promptInstall(mContext, fileUri);
                }
                return false;
            }
            apkFile.delete();
        }
        return true;
    }

}
