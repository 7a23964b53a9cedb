// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): the addresses of
// the service's calls. The service is not part of this build; they point at this machine.
package com.digits.sdk.android;

import android.net.Uri;

final class DigitsEndpoints {
    private static final String BASE = "http://127.0.0.1";

    static final Uri phoneNumberUri = Uri.parse(BASE + "/sdk/phone_number");
    static final Uri confirmationUri = Uri.parse(BASE + "/sdk/confirmation");

    private DigitsEndpoints() {
    }
}
