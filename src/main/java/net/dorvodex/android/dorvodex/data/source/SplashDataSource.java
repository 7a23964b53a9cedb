/*
 * Contract for splash-screen data: a callback-based read that reports either a SplashInfo or a
 * status code, message and JSON. It also defines writes that replace, clear or set the show
 * number, plus update and picture download requests.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.content.Context;
import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.data.SplashInfo;

import org.json.JSONObject;

public interface SplashDataSource {
    interface LoadSplashInfoCallback {
        void onSplashInfoLoaded(SplashInfo splashInfo);

        void onFailed(int statusCode, String msg, JSONObject json);
    }

    void getSplashInfoCallback(@NonNull LoadSplashInfoCallback callback);

    void updateSplashData(@NonNull SplashInfo splashInfo);

    void clearSplashData();

    void updateShowNum(int showNum);

    void setUpdateData(@NonNull Context context, String downUrlMd5, boolean isRefresh);

    void downPicture(@NonNull Context context, @NonNull String pictureUrl);
}
