/*
 * Request handler for the login-code screen. submit validates the typed code, shows progress and
 * asks DigitsClient to verify it against the stored request id and user id, with LoginCodeCallback
 * handling the reply. The public constructor takes the session callback, client and error texts
 * from DigitsCore and LoginErrorMessages, while the private one receives them directly. callback
 * and phoneNumber are package-visible because the callback and finisher read them.
 */
package com.digits.sdk.android;

import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;
import android.widget.EditText;

final class LoginCodeRequest extends AbstractDigitsRequest
{

    final com.twitter.sdk.android.core.j<DigitsSession> callback;
    final String phoneNumber;
    private final String requestId;
    private final long userId;

    private LoginCodeRequest(ResultReceiver resultreceiver, StateButton statebutton, EditText edittext, com.twitter.sdk.android.core.j<DigitsSession> sessioncallback, DigitsClient digitsclient, String s, long l1, String s1, 
            TextResolver textresolver)
    {
        super(resultreceiver, statebutton, edittext, digitsclient, textresolver);
        requestId = s;
        userId = l1;
        callback = sessioncallback;
        phoneNumber = s1;
    }


    LoginCodeRequest(ResultReceiver resultreceiver, StateButton statebutton, EditText edittext, String s, long l1, String s1)
    {
        this(resultreceiver, statebutton, edittext, DigitsCore.getSessionManager(), DigitsCore.getInstance().getDigitsClient(), s, l1, s1, new LoginErrorMessages(statebutton.getContext().getResources()));
    }

    @Override
    final Uri getEndpoint()
    {
        return com.digits.sdk.android.DigitsEndpoints.confirmationUri;
    }

    @Override
    public final void submit(Context context)
    {
        // Invalid input returns without sending anything, leaving the button in its current state.
        if (validateInput(editText.getText()))
        {
            sendButton.showProgress();
            io.a.a.a.a.b.k.a(context, editText);
            String s = editText.getText().toString();
            // The same context goes to DigitsCallback and to the field the finisher later casts to
            // Activity; this request also serves as the DigitsRequestHandler.
            digitsClient.verifyLoginCode(requestId, userId, s, new LoginCodeCallback(this, context, this, context));
        }
    }
}
