/*
 * Opens ConfirmationCodeActivity with the request's phone number and receiver as extras, using
 * request code 140 as openLoginCode does.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.content.Intent;

final class PhoneNumberFinisher
    implements Runnable
{

    private PhoneNumberCallback callback;

    PhoneNumberFinisher(PhoneNumberCallback phonenumbercallback)
    {
        callback = phonenumbercallback;
    }

    @Override
    public final void run()
    {
        // The callback's context must be an Activity for the cast that follows.
        Intent intent = new Intent(callback.context, ConfirmationCodeActivity.class);
        intent.putExtras(callback.request.buildExtras());
        ((Activity)callback.context).startActivityForResult(intent, 140);
    }
}
