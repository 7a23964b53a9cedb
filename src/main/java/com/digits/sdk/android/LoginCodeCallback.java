/*
 * Given a result, a builds a DigitsSession from the response body, passes it to the request's
 * session callback, shows the button's success state and schedules LoginCodeFinisher.
 */
package com.digits.sdk.android;

import android.content.Context;

final class LoginCodeCallback extends DigitsCallback<EmptyResponse>
{

    final Context context;
    final LoginCodeRequest request;

    LoginCodeCallback(LoginCodeRequest logincoderequest, Context context1, DigitsRequestHandler digitsrequesthandler, Context context2)
    {
        super(context1, digitsrequesthandler);
        request = logincoderequest;
        context = context2;
    }

    @Override
    public final void a(com.twitter.sdk.android.core.h<EmptyResponse> result)
    {
        DigitsSession session = DigitsSession.fromResponse(result.a);
        request.callback.a(session);
        request.sendButton.showSuccess();
        // Posting through the edit text runs the finisher on the UI thread 1500 ms later, leaving
        // the success state visible meanwhile.
        request.editText.postDelayed(new LoginCodeFinisher(this), 1500L);
    }
}
