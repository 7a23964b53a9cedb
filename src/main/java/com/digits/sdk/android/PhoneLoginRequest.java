/*
 * Request handler that verifies a phone login. submit validates the typed code, shows progress and
 * calls DigitsClient.verifyPhoneLogin with that code and the stored phone number, with
 * PhoneLoginCallback handling the reply. It mirrors LoginCodeRequest but is keyed by phone number
 * instead of request and user ids, and points at the same confirmation endpoint.
 */
package com.digits.sdk.android;

import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;
import android.widget.EditText;

final class PhoneLoginRequest extends AbstractDigitsRequest
{

    final com.twitter.sdk.android.core.j<DigitsSession> callback;
    final String phoneNumber;

    PhoneLoginRequest(ResultReceiver resultreceiver, StateButton statebutton, EditText edittext, String s)
    {
        this(resultreceiver, statebutton, edittext, s, DigitsCore.getSessionManager(), DigitsCore.getInstance().getDigitsClient(), new LoginErrorMessages(statebutton.getContext().getResources()));
    }

    private PhoneLoginRequest(ResultReceiver resultreceiver, StateButton statebutton, EditText edittext, String s, com.twitter.sdk.android.core.j<DigitsSession> sessioncallback, DigitsClient digitsclient, 
            TextResolver textresolver)
    {
        super(resultreceiver, statebutton, edittext, digitsclient, textresolver);
        phoneNumber = s;
        callback = sessioncallback;
    }

    @Override
    final Uri getEndpoint()
    {
        return com.digits.sdk.android.DigitsEndpoints.confirmationUri;
    }

    @Override
    public final void submit(Context context)
    {
        // Invalid input returns without a request and leaves the button unchanged.
        if (validateInput(editText.getText()))
        {
            sendButton.showProgress();
            io.a.a.a.a.b.k.a(context, editText);
            String s = editText.getText().toString();
            // The typed code comes first, then the stored phone number.
            digitsClient.verifyPhoneLogin(s, phoneNumber, new PhoneLoginCallback(this, context, this, context));
        }
    }
}
