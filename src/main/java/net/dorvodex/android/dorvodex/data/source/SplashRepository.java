/*
 * Manages splash-screen data, with the local source handling all reads and stored writes and the
 * remote source used to fetch fresh splash info and pictures. setUpdateData pulls the remote
 * SplashInfo and writes it locally only when its download-URL MD5 differs from the caller's, or
 * when a refresh is forced. getSplashInfoCallback then returns whatever local storage holds. A
 * single shared instance is created lazily under a class lock.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.content.Context;
import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.data.SplashInfo;
import net.dorvodex.android.dorvodex.data.source.local.SplashLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SplashRemoteDataSource;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONObject;

public class SplashRepository implements SplashDataSource {


    private SplashLocalDataSource mSplashLocalDataSource;
    private SplashRemoteDataSource mSplashRemoteDataSource;

    public SplashRepository(@NonNull SplashLocalDataSource splashLocalDataSource,
                            @NonNull SplashRemoteDataSource splashRemoteDataSource) {
        mSplashLocalDataSource = splashLocalDataSource;
        mSplashRemoteDataSource = splashRemoteDataSource;
    }

    /**
     * volatile pairs with the double-checked locking in getInstance; sources passed after the
     * first creation are ignored.
     */
    private static volatile SplashRepository INSTANCE = null;

    public static SplashRepository getInstance(@NonNull SplashLocalDataSource splashLocalDataSource,
                                               @NonNull SplashRemoteDataSource splashRemoteDataSource) {
        if (INSTANCE == null) {
            synchronized (SplashRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SplashRepository(splashLocalDataSource, splashRemoteDataSource);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void getSplashInfoCallback(@NonNull final LoadSplashInfoCallback callback) {
        // Reads only from the local source; a miss or error is reported through onFailed and does
        // not start a remote fetch.
        mSplashLocalDataSource.getSplashInfoCallback(new LoadSplashInfoCallback() {
            @Override
            public void onSplashInfoLoaded(SplashInfo splashInfo) {
                callback.onSplashInfoLoaded(splashInfo);
            }

            @Override
            public void onFailed(int statusCode, String msg, JSONObject json) {
                callback.onFailed(statusCode, msg, json);
            }
        });
    }

    @Override
    public void updateSplashData(@NonNull SplashInfo splashInfo) {
        mSplashLocalDataSource.updateSplashData(splashInfo);
    }

    @Override
    public void clearSplashData() {
        mSplashLocalDataSource.clearSplashData();
    }

    @Override
    public void updateShowNum(int showNum) {
        mSplashLocalDataSource.updateShowNum(showNum);
    }

    private void refreshSplashLocalCache(@NonNull SplashInfo splashInfo) {
        updateSplashData(splashInfo);
    }

    @Override
    public void setUpdateData(@NonNull Context context, final String downUrlMd5, final boolean isRefresh) {
        mSplashRemoteDataSource.getSplashInfoCallback(new LoadSplashInfoCallback() {
            @Override
            public void onSplashInfoLoaded(SplashInfo splashInfo) {//refresh local cache
                String infoMd5 = splashInfo.getDownUrlMd5();
                // downUrlMd5 must be non-null because equalsIgnoreCase is called on it. Example:
                // passing "ab12" when the remote reports "AB12" skips the write unless isRefresh
                // is true, while "ab12" against "cd34" always writes.
                if (!downUrlMd5.equalsIgnoreCase(infoMd5) || isRefresh) {
                    refreshSplashLocalCache(splashInfo);
                }
            }

            @Override
            public void onFailed(int statusCode, String msg, JSONObject json) {
                // Remote failures are only logged; the caller gets no callback and this method
                // writes nothing.
                DorvodexLogger.debugAndSave(msg);
            }
        });
    }

    @Override
    public void downPicture(@NonNull Context context, @NonNull String pictureUrl) {
        mSplashRemoteDataSource.downPicture(context, pictureUrl);
    }
}
