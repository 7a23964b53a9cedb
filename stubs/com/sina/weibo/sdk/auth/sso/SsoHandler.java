// Stand-in for the Sina Weibo Android SDK SsoHandler (2.x and 4.x constructors and listeners).
// Sign-in is not rebuilt: when a Weibo client is installed the request goes to it for result (the answer
// comes back through authorizeCallBack); without one the SDK would need the web page, which can't be
// reached here, so the listener gets the SDK's error.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    static final String CLIENT_PACKAGE = "com.sina.weibo";
    static final String CLIENT_SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener authListener;
    private WbAuthListener wbAuthListener;

    /** 2.x */
    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.activity = activity;
        this.authInfo = weiboAuth.getAuthInfo();
    }

    /** 4.x: uses the auth info given to WbSdk.install. */
    public SsoHandler(Activity activity) {
        this.activity = activity;
        this.authInfo = WbSdk.getAuthInfo();
    }

    public void authorize(WeiboAuthListener listener) {
        authListener = listener;
        wbAuthListener = null;
        if (!startClientSso()) {
            listener.onWeiboException(new WeiboException("Weibo authorization page unreachable"));
        }
    }

    public void authorize(WbAuthListener listener) {
        wbAuthListener = listener;
        authListener = null;
        if (authInfo == null) {
            listener.onFailure(new WbConnectErrorMessage("-1", "WbSdk.install was not called"));
        } else if (!startClientSso()) {
            listener.onFailure(new WbConnectErrorMessage("-2", "Weibo authorization page unreachable"));
        }
    }

    private boolean startClientSso() {
        if (authInfo == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(CLIENT_PACKAGE, CLIENT_SSO_ACTIVITY);
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        intent.putExtra("packagename", authInfo.getPackageName());
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Delivers the client's answer: extras access_token, expires_in, uid; or error / error_type. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH) {
            return;
        }
        Bundle values = data != null && data.getExtras() != null ? data.getExtras() : null;
        String error = values != null ? values.getString("error") : null;
        if (resultCode != Activity.RESULT_OK || values == null) {
            if (authListener != null) {
                authListener.onCancel();
            } else if (wbAuthListener != null) {
                wbAuthListener.cancel();
            }
        } else if (error != null) {
            if (authListener != null) {
                authListener.onWeiboException(new WeiboException(error));
            } else if (wbAuthListener != null) {
                wbAuthListener.onFailure(new WbConnectErrorMessage(values.getString("error_code"), error));
            }
        } else if (authListener != null) {
            authListener.onComplete(values);
        } else if (wbAuthListener != null) {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            if (token != null && token.isSessionValid()) {
                wbAuthListener.onSuccess(token);
            } else {
                wbAuthListener.onFailure(new WbConnectErrorMessage("-3", "The answer holds no valid token"));
            }
        }
    }
}
