// Stand-in for the old WeChat SDK: WeChat's answer to a request, as the app's obfuscated callers name it:
// a() the command type, field a the error code (0 = OK), b the error text, c the openId, d the transaction.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    private final int type;
    public int a;
    public String b;
    public String c;
    public String d;

    public BaseResp(int type) {
        this.type = type;
    }

    public int a() {
        return type;
    }

    public static BaseResp fromBundle(Bundle bundle) {
        BaseResp resp = new BaseResp(bundle.getInt("_wxapi_command_type", 0));
        resp.a = bundle.getInt("_wxapi_baseresp_errcode", ERR_COMM);
        resp.b = bundle.getString("_wxapi_baseresp_errstr");
        resp.c = bundle.getString("_wxapi_baseresp_openId");
        resp.d = bundle.getString("_wxapi_baseresp_transaction");
        return resp;
    }
}
