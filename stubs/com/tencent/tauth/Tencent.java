// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.Tencent). No network: a valid Qzone share is
// accepted and reported to the listener as completed ({"ret":0}) on the main thread, as the SDK reports
// the Qzone side's answer; an invalid one is refused with onError. Results handed back through
// onActivityResultData / handleResultData (extra "key_response", JSON) are dispatched too.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Tencent {
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int REQUEST_API = 10100;
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final int ERROR_PARAM = -6;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId) || context == null) {
            return null;
        }
        return new Tencent(appId, context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String getAppId() {
        return appId;
    }

    /** params: req_type (1 = image and text), title and targetUrl required, imageUrl (list of paths/urls) optional. */
    public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final String error = validateQzone(activity, params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(new UiError(ERROR_PARAM, error, null));
                } else {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("ret", 0);
                    } catch (JSONException ignored) {
                        // cannot happen with a plain int
                    }
                    listener.onComplete(response);
                }
            }
        });
    }

    private static String validateQzone(Activity activity, Bundle params) {
        if (activity == null || params == null) {
            return "Invalid parameters";
        }
        if (params.getInt("req_type", SHARE_TO_QZONE_TYPE_IMAGE_TEXT) != SHARE_TO_QZONE_TYPE_IMAGE_TEXT) {
            return "Unsupported share type";
        }
        if (TextUtils.isEmpty(params.getString("title"))) {
            return "Share title is empty";
        }
        String target = params.getString("targetUrl");
        if (TextUtils.isEmpty(target) || !(target.startsWith("http://") || target.startsWith("https://"))) {
            return "Share target url is invalid";
        }
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        if (images != null && images.size() > 9) {
            return "Too many images";
        }
        return null;
    }

    /** Returns true when the result belonged to a request of this SDK. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QZONE_SHARE && requestCode != REQUEST_API) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        handleResultData(data, listener);
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return;
        }
        String response = data != null ? data.getStringExtra("key_response") : null;
        if (response == null) {
            listener.onCancel();
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            int ret = json.optInt("ret", -1);
            if (ret == 0) {
                listener.onComplete(json);
            } else {
                listener.onError(new UiError(ret, json.optString("msg", "Share failed"), response));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "Unreadable response", response));
        }
    }
}
