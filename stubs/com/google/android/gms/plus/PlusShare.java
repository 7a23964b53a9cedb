// Stand-in for Google Play services PlusShare: builds the share intent for the Google+ app. Starting it
// throws ActivityNotFoundException when that app is missing, as with the SDK.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class PlusShare {
    public static final String PLUS_PACKAGE = "com.google.android.apps.plus";
    public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
    public static final String EXTRA_CALL_TO_ACTION = "com.google.android.apps.plus.CALL_TO_ACTION";

    private PlusShare() {
    }

    public static class Builder {
        private final Context context;
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("context must not be null");
            }
            this.context = context;
            intent.setPackage(PLUS_PACKAGE);
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            if (uri == null) {
                intent.removeExtra(EXTRA_CONTENT_URL);
            } else {
                intent.putExtra(EXTRA_CONTENT_URL, uri.toString());
            }
            return this;
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            if (uri == null && TextUtils.isEmpty(deepLinkId)) {
                throw new IllegalArgumentException("Must provide a call to action url or deep-link id.");
            }
            Bundle action = new Bundle();
            action.putString("label", label);
            action.putString("url", uri != null ? uri.toString() : null);
            action.putString("deepLinkId", deepLinkId);
            intent.putExtra(EXTRA_CALL_TO_ACTION, action);
            return this;
        }

        public Intent getIntent() {
            if (!intent.hasExtra(Intent.EXTRA_TEXT) && !intent.hasExtra(EXTRA_CONTENT_URL)) {
                throw new IllegalStateException("The share needs text or a content url.");
            }
            if (intent.getType() == null) {
                intent.setType("text/plain");
            }
            return new Intent(intent);
        }
    }
}
