/*
 * First screen of the flow. initViews finds the country spinner, send button, number field and
 * terms text, builds a PhoneNumberRequest around them with the receiver from the launch bundle,
 * and returns it as the handler. Clicks on the country spinner reach the handler's
 * onCountryCodeClicked through SendCodeClickListener.
 */
package com.digits.sdk.android;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

public class PhoneNumberActivity extends DigitsActivity
{

    public PhoneNumberActivity()
    {
    }

    @Override
    final int getLayoutId()
    {
        return cc.calmenix.android_firewall.R.layout.dgts__activity_phone_number;
    }

    @Override
    final DigitsRequestHandler initViews(Bundle bundle)
    {
        CountryListSpinner countrylistspinner = (CountryListSpinner)findViewById(cc.calmenix.android_firewall.R.id.dgts__countryCode);
        Object obj = (StateButton)findViewById(cc.calmenix.android_firewall.R.id.dgts__sendCodeButton);
        EditText edittext = (EditText)findViewById(cc.calmenix.android_firewall.R.id.dgts__phoneNumberEditText);
        TextView textview = (TextView)findViewById(cc.calmenix.android_firewall.R.id.dgts__termsText);
        // The spinner doubles as the country-code view whose Tag submit reads as an Integer.
        handler = new PhoneNumberRequest((ResultReceiver)bundle.getParcelable("receiver"), ((StateButton) (obj)), edittext, countrylistspinner);
        setupEditText(edittext);
        setupButton(((StateButton) (obj)));
        hideView(textview);
        countrylistspinner.setOnClickListener(new SendCodeClickListener(this));
        io.a.a.a.a.b.k.b(this, edittext);
        return handler;
    }

    @Override
    final boolean isValidBundle(Bundle bundle)
    {
        // Only receiver is required, because the phone number is typed on this screen.
        return ContactsUploader.hasAllKeys(bundle, new String[] {
            "receiver"
        });
    }
}
