/*
 * Refreshes files in the app cache directory: it deletes three old cached files through AppUtils,
 * then calls AppUtils.downloadToCache for three .bin names, and returns the cache directory path.
 */
package cc.calmenix.network.accelerator;

import android.content.Context;

import cc.calmenix.util.AppUtils;

public final class CertAssetExtractor {
    private String cacheDir;
    private Context context;

    public CertAssetExtractor(Context context) {
        this.context = context.getApplicationContext();
    }

    public final String extract() {
        cacheDir = context.getCacheDir().getAbsolutePath();
        AppUtils.deleteCacheFile(context, "ca.crt");
        AppUtils.deleteCacheFile(context, "calmenix.crt");
        AppUtils.deleteCacheFile(context, "calmenix.key");
        AppUtils.downloadToCache(context, "ca.bin", "ca.bin");
        AppUtils.downloadToCache(context, "calmenix-1.bin", "calmenix-1.bin");
        AppUtils.downloadToCache(context, "calmenix-2.bin", "calmenix-2.bin");
        return cacheDir;
    }
}
