// Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper: keeps the pending dialog call across
// recreation and matches the activity result to it. Sessions (sign-in) are not rebuilt.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private static final String KEY_CALL_ID = "com.facebook.UiLifecycleHelper.pendingCallId";
    private static final String KEY_REQUEST_CODE = "com.facebook.UiLifecycleHelper.pendingRequestCode";

    private FacebookDialog.PendingCall pendingCall;

    /** statusCallback: a Session.StatusCallback in the SDK; sessions are not rebuilt here, so it is unused. */
    public UiLifecycleHelper(Activity activity, Object statusCallback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getString(KEY_CALL_ID) != null) {
            pendingCall = new FacebookDialog.PendingCall(savedInstanceState.getString(KEY_CALL_ID),
                    savedInstanceState.getInt(KEY_REQUEST_CODE));
        }
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
        FacebookDialog.PendingCall call = pendingCall;
        if (call == null || call.getRequestCode() != requestCode) {
            return;
        }
        String callId = data != null ? data.getStringExtra(FacebookActivity.EXTRA_CALL_ID) : null;
        if (callId != null && !callId.equals(call.getCallId())) {
            return;
        }
        pendingCall = null;
        if (callback == null) {
            return;
        }
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(call, new FacebookOperationCanceledException("User canceled"), extras);
        } else if (data.getStringExtra(FacebookActivity.RESULT_ERROR) != null) {
            callback.onError(call, new FacebookException(data.getStringExtra(FacebookActivity.RESULT_ERROR)), extras);
        } else {
            callback.onComplete(call, extras);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (pendingCall != null) {
            outState.putString(KEY_CALL_ID, pendingCall.getCallId());
            outState.putInt(KEY_REQUEST_CODE, pendingCall.getRequestCode());
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
