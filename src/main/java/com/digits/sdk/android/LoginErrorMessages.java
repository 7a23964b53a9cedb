/*
 * Error texts for login steps: the base messages plus the try-again-confirmation string for error
 * code 44.
 */
package com.digits.sdk.android;

import android.content.res.Resources;

final class LoginErrorMessages extends BaseErrorMessages
{

    LoginErrorMessages(Resources resources)
    {
        super(resources);
        messages.put(Integer.valueOf(44), Integer.valueOf(cc.calmenix.android_firewall.R.string.dgts__try_again_confirmation));
    }
}
