/*
 * Holds a username and password set through its setters and turns them into a Bundle of OAuth
 * password-grant fields, first checking that each required value is non-empty and throwing
 * KaixinAuthError otherwise.
 */
package com.lanterel.connect.loginwithoutwebview;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanterel.connect.exception.KaixinAuthError;
import com.lanterel.connect.param.BaseParameter;

/**
 * 登陆时使用的参数类
 */
public class LoginParameter extends BaseParameter {

    private String username;
    private String password;

    public final Bundle toBundle() {

        // client id and client secret are always null here, so this check always fails
        String[] requiredParams = {null,null,username,password};
        // The first empty or null entry ends the check with an exception, so no Bundle is built.
        for(int i = 0; i < requiredParams.length; i++) {
            if(TextUtils.isEmpty(requiredParams[i])) {
                throw new KaixinAuthError("checkNullParams",
                        "required parameter shold not be null",
                        "required parameter shold not be null");
            }
        }

        // Keys follow the OAuth 2 resource owner password grant: grant_type, username, password,
        // client_id and client_secret.
        Bundle params = new Bundle();
        params.putString("grant_type", "password");
        params.putString("username", username);
        params.putString("password", password);
        params.putString("client_id", null);
        params.putString("client_secret", null);
        return params;
    }

    /**
     * 需要指定的必需的参数，用户名
     *
     * @param username
     */
    public final void setUsername(String username) {
        this.username = username;
    }

    /**
     * 必需的参数，密码
     *
     * @param password
     */
    public final void setPassword(String password) {
        this.password = password;
    }
}
