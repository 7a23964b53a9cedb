/*
 * Fetches splash-window settings from the server and downloads the splash image into app storage.
 * getSplashInfoCallback first loads the stored account and posts its gid and rid as JSON to
 * splash_window.htm. It then maps a status-0 reply into a SplashInfo, and every other outcome
 * reaches the caller's onFailed. downPicture does not depend on that chain: it streams a URL into
 * a fixed file and records the result in a shared-preference flag. The other interface methods
 * throw unconditionally, so this class serves only these two network operations.
 */
package net.dorvodex.android.dorvodex.data.source.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.SplashInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.SplashDataSource;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.network.HttpCallback;
import net.dorvodex.android.dorvodex.network.HttpClient;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashRemoteDataSource implements SplashDataSource {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile SplashRemoteDataSource INSTANCE = null;
    private final HttpClient mHttpClient;
    private AccountLocalDataSource mAccountLocalDataSource;

    private SplashRemoteDataSource(@NonNull Context context) {
        mHttpClient = HttpClient.getInstance(context);
        mAccountLocalDataSource = AccountLocalDataSource.getInstance(context);
    }

    /**
     * Lazily builds the single instance; the context is used only on the first call, and later
     * arguments are ignored.
     */
    public static SplashRemoteDataSource getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            synchronized (SplashRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SplashRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void getSplashInfoCallback(@NonNull final LoadSplashInfoCallback callback) {
        // The request needs the account's ids, so the HTTP call is issued from inside the account
        // callback and never before the account has loaded.
        mAccountLocalDataSource.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                final JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("gid", account.getGearId());
                    reqJson.put("rid", account.getRegId());
                } catch (JSONException e) {
                    // -10 marks a failure that happens locally, before any request is sent.
                    callback.onFailed(-10, "", null);
                    return;
                }
                mHttpClient.postJson("splash_window.htm", reqJson, new HttpCallback.JsonCallback() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // A reply with no status field reads as -10, so it takes the failure
                        // branch instead of passing as success.
                        final int status = json.optInt("status", -10);
                        final String msg = json.optString("error");
                        if (status == 0) {
                            SplashInfo splashInfo = new SplashInfo();
                            splashInfo.setProjectId(json.optInt("project_id"));
                            splashInfo.setDownUrl(json.optString("article_url"));
                            splashInfo.setShowTime(json.optInt("show_time"));
                            splashInfo.setShowNum(json.optInt("show_num"));
                            // Only the value 1 counts as passed; a missing field reads as 0 and
                            // gives false.
                            splashInfo.setPass(json.optInt("is_pass") == 1 ? true : false);
                            // The reply's version field is what gets stored as the download URL
                            // MD5.
                            splashInfo.setDownUrlMd5(json.optString("version"));
                            splashInfo.setGotoUrl(json.optString("goto_url"));
                            callback.onSplashInfoLoaded(splashInfo);
                        } else {
                            callback.onFailed(status, msg, json);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, Exception e) {
                        // The message stays null when the client reports no exception.
                        String err = null;
                        if (e != null) {
                            err = e.getMessage();
                        }
                        callback.onFailed(errorCode, err, null);
                    }
                });
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                // Account load failures are forwarded with their own code, message and JSON
                // unchanged.
                callback.onFailed(statusCode, errMsg, json);
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    @Override
    public void updateSplashData(@NonNull SplashInfo updateSplashInfo) {
        throw new IllegalAccessError();
    }

    @Override
    public void downPicture(@NonNull Context context, @NonNull String downUrl) {
        // Every download is written to splash/ad.png under the app's private files directory,
        // replacing the previous image.
        final String CACHE_PATH = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/splash";
        try {
            File tempFile = new File(CACHE_PATH, "ad.png");
            File parentFile = tempFile.getParentFile();
            if (!parentFile.exists()) {
                boolean isSuccess = parentFile.mkdirs();
                // If the directory cannot be created, the method returns without touching the
                // preference flag, which keeps its earlier value.
                if (!isSuccess) return;
            }
            // A malformed URL throws MalformedURLException, which is an IOException, so the catch
            // below handles it and clears the flag.
            URL url = new URL(downUrl);
            // Reads on the calling thread in 2048-byte chunks; try-with-resources closes both
            // streams even when a read or write fails.
            try (InputStream is = url.openStream();
                 FileOutputStream fos = new FileOutputStream(tempFile)) {
                byte[] buf = new byte[2048];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            }
            // The flag is set only after the whole stream has been copied and flushed.
            SharePreFile.putBoolean(context, "is_show_splash_image", true);
        } catch (IOException e) {
            // Any I/O error clears the flag, because the file on disk may be missing or only
            // partly written.
            SharePreFile.putBoolean(context, "is_show_splash_image", false);
            DorvodexLogger.debugAndSave("下载图片IO : " + e.getMessage());
        }
    }

    @Override
    public void setUpdateData(@NonNull Context context, @NonNull String downUrlMd5, boolean isRefresh) {
        throw new IllegalAccessError();
    }

    @Override
    public void clearSplashData() {
        throw new IllegalAccessError();
    }

    @Override
    public void updateShowNum(int showNum) {
        throw new IllegalAccessError();
    }
}
