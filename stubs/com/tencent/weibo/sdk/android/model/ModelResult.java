// Stand-in for the Tencent Weibo Android SDK: the result of an API call; b() tells whether it succeeded
// (the name the app's obfuscated callers use).
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
    private final boolean success;
    private final String error;
    private final Object obj;

    public ModelResult(boolean success, String error, Object obj) {
        this.success = success;
        this.error = error;
        this.obj = obj;
    }

    public boolean b() {
        return success;
    }

    public String getError() {
        return error;
    }

    public Object getObj() {
        return obj;
    }
}
