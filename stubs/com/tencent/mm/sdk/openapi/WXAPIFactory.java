// Stand-in for the old WeChat SDK factory (a() is createWXAPI under the names the app's obfuscated
// callers use). No network: requests go to the WeChat app on the device when it is installed; WeChat
// answers by starting the app's wxapi activities, which read the answer with handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI a(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    public static IWXAPI a(Context context, String appId) {
        return new Api(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    static final class Api implements IWXAPI {
        static final String WECHAT_PACKAGE = "com.tencent.mm";
        static final String WECHAT_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
        /** Lowest WeChat API level that takes SDK requests. */
        static final int MIN_SUPPORTED_API = 553713665;

        private final Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appId = appId;
        }

        @Override
        public boolean a() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean a(String appId) {
            return registerApp(appId);
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId) || !a()) {
                return false;
            }
            this.appId = appId;
            registered = true;
            return true;
        }

        @Override
        public boolean b() {
            return c() >= MIN_SUPPORTED_API;
        }

        /** The API level WeChat declares in its meta-data "_build_info_sdk_int_", 0 when unknown. */
        @Override
        public int c() {
            if (!a()) {
                return 0;
            }
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
                return info.metaData != null ? info.metaData.getInt("_build_info_sdk_int_", 0) : 0;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        @Override
        public boolean a(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey("_wxapi_command_type")
                    || !extras.containsKey("_wxapi_baseresp_errcode")) {
                return false;
            }
            handler.a(BaseResp.fromBundle(extras));
            return true;
        }

        @Override
        public boolean a(BaseReq req) {
            return sendReq(req);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs() || !registered || !a()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            Intent intent = new Intent();
            intent.setClassName(WECHAT_PACKAGE, WECHAT_ENTRY);
            intent.putExtras(bundle);
            intent.putExtra("_mmessage_appPackage", context.getPackageName());
            intent.putExtra("_mmessage_appId", appId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
