// Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn.api): keeps the options and the user, and opens a
// local service screen. No chat server is reached.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;

public class Unicorn {

    private static Context appContext;
    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;

    /** False when the context or the app key is missing. */
    public static synchronized boolean init(Context context, String key, YSFOptions ysfOptions, UnicornImageLoader loader) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        appKey = key;
        options = ysfOptions != null ? ysfOptions : new YSFOptions();
        imageLoader = loader;
        return true;
    }

    /** True once init succeeded. */
    public static synchronized boolean isServiceAvailable() {
        return appContext != null;
    }

    public static synchronized boolean setUserInfo(YSFUserInfo info) {
        if (appContext == null) {
            return false;
        }
        userInfo = info;
        return true;
    }

    /** Forgets the user. */
    public static synchronized void logout() {
        userInfo = null;
    }

    public static synchronized YSFUserInfo getUserInfo() {
        return userInfo;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        if (!isServiceAvailable()) {
            return;
        }
        Intent intent = new Intent(context, ServiceMessageActivity.class);
        intent.putExtra(ServiceMessageActivity.EXTRA_TITLE, title);
        if (source != null) {
            intent.putExtra(ServiceMessageActivity.EXTRA_SOURCE_TITLE, source.title);
        }
        YSFUserInfo user = getUserInfo();
        if (user != null) {
            intent.putExtra(ServiceMessageActivity.EXTRA_USER_ID, user.userId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
