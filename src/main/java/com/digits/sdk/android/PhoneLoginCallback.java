/*
 * Given a result, a builds a DigitsSession from the whole result, passes it to the request's
 * session callback, shows the button's success state and schedules PhoneLoginFinisher.
 */
package com.digits.sdk.android;

import android.content.Context;

final class PhoneLoginCallback extends DigitsCallback<com.twitter.sdk.android.core.a.k>
{

    final Context context;
    final PhoneLoginRequest request;

    PhoneLoginCallback(PhoneLoginRequest phoneloginrequest, Context context1, DigitsRequestHandler digitsrequesthandler, Context context2)
    {
        super(context1, digitsrequesthandler);
        request = phoneloginrequest;
        context = context2;
    }

    @Override
    public final void a(com.twitter.sdk.android.core.h<com.twitter.sdk.android.core.a.k> result)
    {
        DigitsSession session = DigitsSession.fromResult(result);
        request.callback.a(session);
        request.sendButton.showSuccess();
        // Posting through the edit text runs the finisher on the UI thread 1500 ms later, so the
        // success state stays visible first.
        request.editText.postDelayed(new PhoneLoginFinisher(this), 1500L);
    }
}
