/*
 * Delayed final step after a login-code result: it sends code 200 with the phone number to the
 * request's ResultReceiver, then calls k.a with the activity and 200.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.os.Bundle;

final class LoginCodeFinisher
    implements Runnable
{

    private LoginCodeCallback callback;

    LoginCodeFinisher(LoginCodeCallback logincodecallback)
    {
        callback = logincodecallback;
    }

    @Override
    public final void run()
    {
        Bundle bundle = new Bundle();
        bundle.putString("phone_number", callback.request.phoneNumber);
        callback.request.resultReceiver.send(200, bundle);
        // The callback's context must be an Activity, or this cast throws ClassCastException.
        io.a.a.a.a.b.k.a((Activity)callback.context, 200);
    }
}
