/*
 * Reply handler for the fallback login-code request: given a result, a ignores its value, shows
 * the button's success state and opens LoginCodeActivity through the phone-number request with a
 * null request id and user id 0.
 */
package com.digits.sdk.android;

import android.content.Context;

final class LoginFallbackCallback extends DigitsCallback<ContactsUploader>
{

    private Context context;
    private PhoneNumberRequest request;

    LoginFallbackCallback(PhoneNumberRequest phonenumberrequest, Context context1, DigitsRequestHandler digitsrequesthandler, Context context2)
    {
        super(context1, digitsrequesthandler);
        request = phonenumberrequest;
        context = context2;
    }

    @Override
    public final void a(com.twitter.sdk.android.core.h<ContactsUploader> result)
    {
        request.sendButton.showSuccess();
        request.openLoginCode(context, null, 0L);
    }
}
