// Stand-in for Twitter Kit 3.x TwitterLoginButton. Sign-in is not rebuilt and there is no network:
// a click reports failure to the callback, as the SDK does when the authorisation service can't be reached.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;
    /** The callback of the Twitter Kit 1.x API (obfuscated names), as the Digits pieces set it. */
    private com.twitter.sdk.android.core.d<com.twitter.sdk.android.core.t> legacyCallback;

    public TwitterLoginButton(Activity activity) {
        this(activity, null);
    }

    /** Used when the button is inflated from a layout. */
    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Twitter");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        this.callback = callback;
    }

    /** Twitter Kit 1.x form of setCallback. */
    public void setCallback(com.twitter.sdk.android.core.d<com.twitter.sdk.android.core.t> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        this.legacyCallback = callback;
    }

    public Callback<TwitterSession> getCallback() {
        return callback;
    }

    private void authorize() {
        if (legacyCallback != null) {
            legacyCallback.a(new com.twitter.sdk.android.core.q("Authorization failed, the Twitter sign-in service could not be reached."));
            return;
        }
        if (callback == null) {
            throw new IllegalStateException("Callback must not be null, did you call setCallback?");
        }
        callback.failure(new TwitterException("Authorization failed, the Twitter sign-in service could not be reached."));
    }

    /** No authorisation activity is ever started, so no result belongs to this button. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Twitter Kit 1.x name of onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
