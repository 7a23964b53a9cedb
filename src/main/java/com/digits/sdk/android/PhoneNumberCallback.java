/*
 * Reply handler for the confirmation-code request: given a result, a ignores the response, shows
 * the button's success state and, 1500 ms later on the UI thread, runs PhoneNumberFinisher to open
 * the confirmation screen.
 */
package com.digits.sdk.android;

import android.content.Context;

import retrofit.client.Response;

final class PhoneNumberCallback extends DigitsCallback<Response>
{

    final Context context;
    final PhoneNumberRequest request;

    PhoneNumberCallback(PhoneNumberRequest phonenumberrequest, Context context1, DigitsRequestHandler digitsrequesthandler, Context context2)
    {
        super(context1, digitsrequesthandler);
        request = phonenumberrequest;
        context = context2;
    }

    @Override
    public final void a(com.twitter.sdk.android.core.h<Response> result)
    {
        request.sendButton.showSuccess();
        request.editText.postDelayed(new PhoneNumberFinisher(this), 1500L);
    }
}
