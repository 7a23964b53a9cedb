// Stand-in for the Sina Weibo Android SDK 2.x: the app's auth parameters given to SsoHandler.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    private final Context context;
    private final AuthInfo authInfo;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.context = context;
        this.authInfo = new AuthInfo(context, appKey, redirectUrl, scope);
    }

    public Context getContext() {
        return context;
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }
}
