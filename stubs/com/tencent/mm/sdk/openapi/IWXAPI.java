// Stand-in for the old WeChat SDK API, with the names the app's obfuscated callers use:
// a() WeChat installed, a(String) / registerApp, b() API supported, c() WeChat's supported API level,
// a(Intent, handler) handleIntent, a(BaseReq) / sendReq.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean a();

    boolean a(String appId);

    boolean registerApp(String appId);

    boolean b();

    int c();

    boolean a(Intent intent, IWXAPIEventHandler handler);

    boolean a(BaseReq req);

    boolean sendReq(BaseReq req);
}
