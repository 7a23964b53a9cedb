// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): what a screen's
// request does when the user acts or a call fails.
package com.digits.sdk.android;

import android.content.Context;

interface DigitsRequestHandler {
    /** Sends what the user typed. */
    void submit(Context context);

    /** Shows a failed call to the user. */
    void handleError(Context context, DigitsException exception);

    /** The user tapped the country code. */
    void onCountryCodeClicked();
}
