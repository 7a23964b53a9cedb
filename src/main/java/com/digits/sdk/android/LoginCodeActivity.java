/*
 * Screen where the user types a login code, opened by PhoneNumberRequest.openLoginCode. initViews
 * reads the receiver, request id, user id and phone number from the launch bundle, wires the code
 * field, button and resend text into a LoginCodeRequest, and returns that request as the handler
 * that later submits the code. isValidBundle guards the keys this needs, and setupButton gives the
 * button sign-in texts for its three states.
 */
package com.digits.sdk.android;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

public class LoginCodeActivity extends DigitsActivity
{

    private EditText confirmationEditText;
    private StateButton createAccountButton;
    private TextView termsText;

    public LoginCodeActivity()
    {
    }

    @Override
    final int getLayoutId()
    {
        return cc.calmenix.android_firewall.R.layout.dgts__activity_confirmation;
    }

    @Override
    final void hideView(TextView textview)
    {
        // 8 is View.GONE, so the view also gives up its layout space.
        textview.setVisibility(8);
    }

    @Override
    final DigitsRequestHandler initViews(Bundle bundle)
    {
        confirmationEditText = (EditText)findViewById(cc.calmenix.android_firewall.R.id.dgts__confirmationEditText);
        createAccountButton = (StateButton)findViewById(cc.calmenix.android_firewall.R.id.dgts__createAccount);
        termsText = (TextView)findViewById(cc.calmenix.android_firewall.R.id.dgts__termsTextCreateAccount);
        TextView textview = (TextView)findViewById(cc.calmenix.android_firewall.R.id.dgts__resendConfirmation);
        // phone_number is read but not required by isValidBundle, so it may be null; a missing
        // user_id would read as 0, which is also what openLoginCode passes on the fallback path.
        handler = new LoginCodeRequest((ResultReceiver)bundle.getParcelable("receiver"), createAccountButton, confirmationEditText, bundle.getString("request_id"), bundle.getLong("user_id"), bundle.getString("phone_number"));
        setupEditText(confirmationEditText);
        setupButton(createAccountButton);
        // The terms text is always hidden on this screen, unlike the resend text, which is set up.
        termsText.setVisibility(8);
        setupResendText(textview);
        io.a.a.a.a.b.k.b(this, confirmationEditText);
        return handler;
    }

    @Override
    final boolean isValidBundle(Bundle bundle)
    {
        // Only these three keys are checked; containsKey is true even for a key stored with a null
        // value.
        return ContactsUploader.hasAllKeys(bundle, new String[] {
            "receiver", "request_id", "user_id"
        });
    }

    @Override
    final void setupButton(StateButton statebutton)
    {
        // The texts must be set before showDefault, because showDefault copies defaultText into
        // the label.
        statebutton.setStatesText(cc.calmenix.android_firewall.R.string.dgts__sign_in, cc.calmenix.android_firewall.R.string.dgts__signing_in, cc.calmenix.android_firewall.R.string.dgts__sign_in);
        statebutton.showDefault();
        super.setupButton(statebutton);
    }
}
