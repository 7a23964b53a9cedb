// Stand-in for the Sina Weibo Android SDK 4.x WbShareHandler. No network: a valid message is handed to the
// Weibo client when installed (it answers with a new intent to the activity, read by doResultIntent).
// Without a client the SDK would need its web page, which can't be reached: the activity then gets the
// failure answer itself; an invalid message is refused the same way.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    public static final String EXTRA_ERRSTR = "_weibo_resp_errstr";
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    private static final String CLIENT_PACKAGE = "com.sina.weibo";
    private static final String CLIENT_SHARE_ACTIVITY = "com.sina.weibo.composerinde.ComposerDispatchActivity";

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.isInstalled();
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            answer(ERR_FAIL, "registerApp was not called or WbSdk is not installed");
            return;
        }
        if (message == null || !message.checkArgs()) {
            answer(ERR_FAIL, "Invalid share message");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(CLIENT_PACKAGE, CLIENT_SHARE_ACTIVITY);
        intent.putExtra("_weibo_appPackage", activity.getPackageName());
        if (message.textObject != null) {
            intent.putExtra("_weibo_message_text", message.textObject.text);
        }
        if (message.imageObject != null && message.imageObject.hasData()) {
            intent.putExtra("_weibo_message_image", message.imageObject.imageData);
        }
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // falls through to the failure answer
            }
        }
        answer(ERR_FAIL, clientOnly ? "Weibo client not installed" : "Weibo share page unreachable");
    }

    private void answer(int errCode, String errStr) {
        Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        result.putExtra(EXTRA_ERRCODE, errCode);
        result.putExtra(EXTRA_ERRSTR, errStr);
        activity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_ERRCODE, ERR_FAIL)) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
