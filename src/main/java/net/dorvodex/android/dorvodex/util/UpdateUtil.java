package net.dorvodex.android.dorvodex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

import cc.calmenix.network.download.Md5Util;

/**
 * 类描述: 版本更新工具类 (version compare, apk md5, install)
 */
public class UpdateUtil {

    /**
     * Authority of the FileProvider declared in the manifest for downloaded apks.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * @return true when the server's version code is newer than the installed one
     */
    public static boolean compare(Context context, int serverVersionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return serverVersionCode > info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getMd5(File file) {
        return Md5Util.computeMd5(file);
    }

    /**
     * Installs through a content uri (API 24+ forbids file uris across apps).
     */
    public static void installAPK(Context context, File apkFile) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void promptInstall(Context context, Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
