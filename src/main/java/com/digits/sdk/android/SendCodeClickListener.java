package com.digits.sdk.android;

import android.view.View;

/**
 * Click listener for the country spinner that forwards each click to the PhoneNumberActivity
 * handler's onCountryCodeClicked.
 */
final class SendCodeClickListener
    implements android.view.View.OnClickListener
{

    private PhoneNumberActivity activity;

    SendCodeClickListener(PhoneNumberActivity phonenumberactivity)
    {
        activity = phonenumberactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.handler.onCountryCodeClicked();
    }
}
