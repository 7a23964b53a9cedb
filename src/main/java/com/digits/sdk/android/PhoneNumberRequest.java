/*
 * Request handler for the phone-number screen. submit joins the country code from the spinner's
 * Tag and the typed digits into phoneNumber and asks DigitsClient for a confirmation code, with
 * PhoneNumberCallback handling the reply. A FallbackDigitsError instead triggers a login-code
 * request, whose reply opens LoginCodeActivity through openLoginCode. buildExtras packs
 * phoneNumber and the receiver for the next screens, so it relies on submit having set phoneNumber
 * first.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

final class PhoneNumberRequest extends AbstractDigitsRequest
{

    private TextView countryCodeView;
    /**
     * Null until submit runs; buildExtras and the fallback request both read it.
     */
    private String phoneNumber;

    PhoneNumberRequest(ResultReceiver resultreceiver, StateButton statebutton, EditText edittext, CountryListSpinner countrylistspinner)
    {
        this(resultreceiver, statebutton, edittext, countrylistspinner, DigitsCore.getInstance().getDigitsClient(), new PhoneNumberErrorMessages(statebutton.getContext().getResources()));
    }

    private PhoneNumberRequest(ResultReceiver resultreceiver, StateButton statebutton, EditText edittext, CountryListSpinner countrylistspinner, DigitsClient digitsclient, TextResolver textresolver)
    {
        super(resultreceiver, statebutton, edittext, digitsclient, textresolver);
        countryCodeView = countrylistspinner;
    }

    private static void launch(Activity activity, Intent intent)
    {
        // 140 is the request code also used by PhoneNumberFinisher.
        activity.startActivityForResult(intent, 140);
    }

    final Bundle buildExtras()
    {
        Bundle bundle = new Bundle();
        bundle.putString("phone_number", phoneNumber);
        bundle.putParcelable("receiver", resultReceiver);
        return bundle;
    }

    @Override
    final Uri getEndpoint()
    {
        return com.digits.sdk.android.DigitsEndpoints.phoneNumberUri;
    }

    @Override
    public final void handleError(Context context, DigitsException digitsexception)
    {
        // Only the FallbackDigitsError type switches paths; every other error goes to the base
        // handling.
        if (digitsexception instanceof FallbackDigitsError)
        {
            // Uses phoneNumber from the last submit.
            digitsClient.requestLoginCode(phoneNumber, new LoginFallbackCallback(this, context, this, context));
        } else
        {
            super.handleError(context, digitsexception);
        }
    }

    final void openLoginCode(Context context, String s, long l)
    {
        Intent intent = new Intent(context, LoginCodeActivity.class);
        Bundle bundle = buildExtras();
        // On the fallback path s is null and l is 0, yet containsKey still reports both keys, so
        // LoginCodeActivity's bundle check passes.
        bundle.putString("request_id", s);
        bundle.putLong("user_id", l);
        intent.putExtras(bundle);
        // context must be an Activity for this cast.
        launch((Activity)context, intent);
    }

    @Override
    public final void submit(Context context)
    {
        if (validateInput(editText.getText()))
        {
            sendButton.showProgress();
            io.a.a.a.a.b.k.a(context, editText);
            // The Tag must hold an Integer or the cast throws; example: tag 1 and typed 5551234
            // give +15551234.
            int i = ((Integer)countryCodeView.getTag()).intValue();
            String s = editText.getText().toString();
            phoneNumber = (new StringBuilder("+")).append(String.valueOf(i)).append(s).toString();
            digitsClient.requestConfirmationCode(context, this, phoneNumber, new PhoneNumberCallback(this, context, this, context));
        }
    }

}
