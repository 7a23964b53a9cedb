// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): base of a request. Field a is the transaction
// (the name the app's obfuscated callers use).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String a;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", a);
    }
}
