// Stand-in for the Facebook Android SDK 4.x share dialog. No network: a valid link is handed to the
// stand-in FacebookActivity for result; its answer comes back through CallbackManager.onActivityResult
// to the registered FacebookCallback. Invalid content is refused with onError, as the SDK does.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public final class ShareDialog {
    /** Request code the dialog starts the Facebook side with. */
    public static final int REQUEST_CODE = 64207;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;
    private String pendingCallId;

    public ShareDialog(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return deliver(resultCode, data);
            }
        });
    }

    public void show(ShareContent content) {
        String error = validate(content);
        if (error != null) {
            fail(new FacebookException(error));
            return;
        }
        pendingCallId = UUID.randomUUID().toString();
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_CALL_ID, pendingCallId);
        intent.putExtra(FacebookActivity.EXTRA_LINK, content.getContentUrl().toString());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            pendingCallId = null;
            fail(new FacebookException("Unable to show the provided content", e));
        }
    }

    private static String validate(ShareContent content) {
        if (content == null) {
            return "Must provide non-null content to share";
        }
        if (!(content instanceof ShareLinkContent)) {
            return "Unsupported content type";
        }
        Uri url = content.getContentUrl();
        if (url == null || url.getScheme() == null
                || !("http".equalsIgnoreCase(url.getScheme()) || "https".equalsIgnoreCase(url.getScheme()))) {
            return "Content Url must be an http:// or https:// url";
        }
        return null;
    }

    private void fail(FacebookException e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    private boolean deliver(int resultCode, Intent data) {
        if (pendingCallId == null) {
            return false;
        }
        String callId = data != null ? data.getStringExtra(FacebookActivity.EXTRA_CALL_ID) : null;
        if (data != null && callId != null && !pendingCallId.equals(callId)) {
            return false;
        }
        pendingCallId = null;
        if (callback == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.getStringExtra(FacebookActivity.RESULT_ERROR) != null) {
            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.RESULT_ERROR)));
        } else if ("cancel".equals(data.getStringExtra(FacebookActivity.RESULT_COMPLETION_GESTURE))) {
            callback.onCancel();
        } else {
            callback.onSuccess(new Sharer.Result(data.getStringExtra(FacebookActivity.RESULT_POST_ID)));
        }
        return true;
    }
}
