// Stand-in for the Tencent Weibo Android SDK util class. The token and its times are kept in the app's
// shared preferences; a(Context, key) is the same read as getSharePersistent under the name the app's
// obfuscated callers use, and a(Context) tells whether a network is connected.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {
    private static final String PREFS = "ANDROID_SDK";

    private Util() {
    }

    /** The stored value, or null when none is stored. */
    public static String getSharePersistent(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static String a(Context context, String key) {
        return getSharePersistent(context, key);
    }

    public static boolean saveSharePersistent(Context context, String key, String value) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean a(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
