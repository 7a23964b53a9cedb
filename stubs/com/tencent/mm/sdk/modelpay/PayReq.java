// Stand-in for the old WeChat SDK: a payment request. Fields as the app's obfuscated callers name them:
// b appId, c partnerId, d prepayId, e nonceStr, f timeStamp, g package, h sign.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public static final int COMMAND_PAY_BY_WX = 5;

    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;

    @Override
    public int getType() {
        return COMMAND_PAY_BY_WX;
    }

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(b) && !TextUtils.isEmpty(c) && !TextUtils.isEmpty(d) && !TextUtils.isEmpty(e)
                && !TextUtils.isEmpty(f) && !TextUtils.isEmpty(g) && !TextUtils.isEmpty(h);
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_wxapi_payreq_appid", b);
        bundle.putString("_wxapi_payreq_partnerid", c);
        bundle.putString("_wxapi_payreq_prepayid", d);
        bundle.putString("_wxapi_payreq_noncestr", e);
        bundle.putString("_wxapi_payreq_timestamp", f);
        bundle.putString("_wxapi_payreq_packagevalue", g);
        bundle.putString("_wxapi_payreq_sign", h);
    }
}
