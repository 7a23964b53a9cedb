/*
 * Receives a response object from the WeChat SDK in a, which this class implements for
 * IWXAPIEventHandler, and finishes itself afterwards. When the response's a field is 0, it asks
 * ShareActivity to refresh, sends a local wechatShare broadcast and shows a success toast; any
 * other value shows an error toast. onCreate builds the api object through WXAPIFactory and passes
 * it the launching intent together with this activity.
 */
package cc.calmenix.android_firewall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.ui.share.ShareActivity;
import cc.calmenix.util.DebugLog;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public final void a(BaseResp resp) {
        new StringBuilder("Resp Type:").append(resp.a()).append(",openId:").append(resp.c);
        DebugLog.logDebug();
        switch (resp.a) {
            case 0:
                ShareActivity.requestRefresh();
                // the current app's screens (task centre, web page) wait for this answer
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("wechatShare"));
                ToastHelper.makeToastWithText(this, getString(R.string.wx_timeline_share_success), 1).show();
                break;
            default:
                ToastHelper.makeToastWithText(this, getString(R.string.vpn_error_dir), 1).show();
                break;
        }
        // Reached on both branches, so the activity closes whether or not the value was 0.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logLifecycle();
        this.api = WXAPIFactory.a(this, "YOUR_WECHAT_APP_ID", false);
        this.api.a(getIntent(), this);
    }
}
