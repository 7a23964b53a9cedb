// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): the screen for the
// code sent to the phone number; it verifies the code through PhoneLoginRequest.
package com.digits.sdk.android;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

public class ConfirmationCodeActivity extends DigitsActivity {

    @Override
    int getLayoutId() {
        return R.layout.dgts__activity_confirmation;
    }

    @Override
    DigitsRequestHandler initViews(Bundle extras) {
        EditText codeText = (EditText) findViewById(R.id.dgts__confirmationEditText);
        StateButton button = (StateButton) findViewById(R.id.dgts__createAccount);
        TextView resendText = (TextView) findViewById(R.id.dgts__resendConfirmation);
        handler = new PhoneLoginRequest((ResultReceiver) extras.getParcelable("receiver"), button, codeText,
                extras.getString("phone_number"));
        setupEditText(codeText);
        setupButton(button);
        setupResendText(resendText);
        io.a.a.a.a.b.k.b(this, codeText);
        return handler;
    }

    @Override
    boolean isValidBundle(Bundle extras) {
        return ContactsUploader.hasAllKeys(extras, "receiver", "phone_number");
    }
}
