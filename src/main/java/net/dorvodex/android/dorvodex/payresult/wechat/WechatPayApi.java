/*
 * Lazily created singleton that registers the app with the WeChat SDK and hands out the IWXAPI,
 * along with a PayCallBackListener that payment code can set and read back. getAPI registers again
 * when the app id constant differs from the cached one or when no API exists yet.
 */
package net.dorvodex.android.dorvodex.payresult.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.payresult.PayCallBackListener;

public class WechatPayApi {
    private Context context;
    private IWXAPI api;
    private static String WX_APP_ID = "";
    private PayCallBackListener callBackListener;
    StringBuffer sb;
    private static WechatPayApi instance;

    private WechatPayApi(Context context) {
        this.context = context;
        init();
    }

    public PayCallBackListener getPayCallBackListener() {
        return callBackListener;
    }

    public void setPayCallBackListener(PayCallBackListener payCallBackListener) {
        this.callBackListener = payCallBackListener;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static WechatPayApi getInstance(Context cext) {
        if (instance == null) {
            instance = new WechatPayApi(cext);
        }
        return instance;
    }

    private void init() {
        WX_APP_ID = Constant.WECHAT_APP_PAY_ID;
        api = WXAPIFactory.createWXAPI(context, Constant.WECHAT_APP_PAY_ID, true);
        api.registerApp(Constant.WECHAT_APP_PAY_ID);
    }

    public IWXAPI getAPI() {
        // The comparison ignores case, so an id that differs only in case does not trigger
        // re-registration.
        if (!WX_APP_ID.equalsIgnoreCase(Constant.WECHAT_APP_PAY_ID)) {
            WX_APP_ID = Constant.WECHAT_APP_PAY_ID;
            init();
        }
        if (null == api) {
            init();
        }
        sb = new StringBuffer();
        return api;
    }
}
