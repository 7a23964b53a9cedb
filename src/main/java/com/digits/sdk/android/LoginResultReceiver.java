/*
 * ResultReceiver that reacts only while an activity is set; code 200 and code 400 match what the
 * finishers and TwitterLoginCallback send, with 400 carrying login_error, and other codes are
 * ignored.
 */
package com.digits.sdk.android;

import android.os.Bundle;
import android.os.ResultReceiver;

class LoginResultReceiver extends ResultReceiver
{

    private android.support.v7.app.a_2 activity;
    private com.twitter.sdk.android.core.j<DigitsSession> callback;

    LoginResultReceiver(android.support.v7.app.a_2 activity, com.twitter.sdk.android.core.j<DigitsSession> callback)
    {
        // A null Handler makes ResultReceiver run onReceiveResult on the sending thread instead of
        // posting to a Handler.
        super(null);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onReceiveResult(int i, Bundle bundle)
    {
        if (activity != null)
        {
            if (i == 200)
            {
                callback.a();
                bundle.getString("phone_number");
            } else
            if (i == 400)
            {
                new DigitsException(bundle.getString("login_error"));
            }
        }
    }
}
