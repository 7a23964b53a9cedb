// Stand-in for the Facebook Android SDK 3.x native share dialog (com.facebook.widget.FacebookDialog).
// No network: present() hands the link to the stand-in FacebookActivity for result; the answer comes
// back through UiLifecycleHelper.onActivityResult to the FacebookDialog.Callback.
package com.facebook.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;

import java.util.UUID;

public class FacebookDialog {
    /** Request code the dialog starts the Facebook side with. */
    public static final int DEFAULT_REQUEST_CODE = 64207;

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /** True when something on the device answers the share dialog (the stand-in FacebookActivity). */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(context, FacebookActivity.class);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    private final Activity activity;
    private final Intent intent;
    private final PendingCall call;

    private FacebookDialog(Activity activity, Intent intent, PendingCall call) {
        this.activity = activity;
        this.intent = intent;
        this.call = call;
    }

    public PendingCall present() {
        try {
            activity.startActivityForResult(intent, call.getRequestCode());
        } catch (ActivityNotFoundException e) {
            throw new FacebookException("Unable to launch the share dialog", e);
        }
        return call;
    }

    public static class PendingCall {
        private final String callId;
        private final int requestCode;

        public PendingCall(String callId, int requestCode) {
            this.callId = callId;
            this.requestCode = requestCode;
        }

        public String getCallId() {
            return callId;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private String name;
        private String description;
        private String link;
        private String picture;

        public ShareDialogBuilder(Activity activity) {
            if (activity == null) {
                throw new IllegalArgumentException("activity must not be null");
            }
            this.activity = activity;
        }

        public ShareDialogBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public FacebookDialog build() {
            if (link == null || link.length() == 0) {
                throw new FacebookException("A link is required to share");
            }
            PendingCall call = new PendingCall(UUID.randomUUID().toString(), DEFAULT_REQUEST_CODE);
            Intent intent = new Intent(activity, FacebookActivity.class);
            intent.putExtra(FacebookActivity.EXTRA_CALL_ID, call.getCallId());
            intent.putExtra(FacebookActivity.EXTRA_LINK, link);
            intent.putExtra("com.facebook.platform.extra.TITLE", name);
            intent.putExtra("com.facebook.platform.extra.DESCRIPTION", description);
            intent.putExtra("com.facebook.platform.extra.IMAGE", picture);
            return new FacebookDialog(activity, intent, call);
        }
    }
}
