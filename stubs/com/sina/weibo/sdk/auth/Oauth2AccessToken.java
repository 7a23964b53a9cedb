// Stand-in for the Sina Weibo Android SDK (2.x and 4.x): an OAuth 2 access token with its absolute expiry
// time. b() is the token getter under the name the app's (obfuscated) callers use.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String token = "";
    private long expiresTime;
    private String uid = "";

    public Oauth2AccessToken() {
    }

    /** expiresIn: seconds from now, as a decimal string. */
    public Oauth2AccessToken(String token, String expiresIn) {
        setToken(token);
        setExpiresIn(expiresIn);
    }

    /** The token in an authorisation result bundle (access_token, expires_in, uid). */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken(bundle.getString("access_token"), bundle.getString("expires_in"));
        token.uid = bundle.getString("uid", "");
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public String b() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    private void setExpiresIn(String expiresIn) {
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            try {
                setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L);
            } catch (NumberFormatException e) {
                setExpiresTime(0L);
            }
        }
    }

    public String getUid() {
        return uid;
    }
}
