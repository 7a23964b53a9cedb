// Stand-in for the Sina Weibo Android SDK 4.x: WbSdk.install keeps the app's auth info. No network.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static synchronized void install(Context context, AuthInfo info) {
        if (context == null || info == null) {
            throw new IllegalArgumentException("context and authInfo must not be null");
        }
        authInfo = info;
    }

    public static synchronized boolean isInstalled() {
        return authInfo != null;
    }

    public static synchronized AuthInfo getAuthInfo() {
        return authInfo;
    }
}
