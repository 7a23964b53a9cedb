// Stand-in for the Tencent Weibo Android SDK: callback of an API call, given a ModelResult (a() is the
// name the app's obfuscated callers implement).
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
    void a(Object result);
}
