// Stand-in for the old WeChat SDK: receives WeChat's answer (a(BaseResp), the name the app implements).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void a(BaseResp resp);
}
