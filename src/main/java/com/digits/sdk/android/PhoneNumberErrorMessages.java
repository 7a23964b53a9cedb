/*
 * Error texts for the phone-number step: the base messages plus five codes, where 300, 303 and 44
 * share one string resource and 285 and 286 share another.
 */
package com.digits.sdk.android;

import android.content.res.Resources;

final class PhoneNumberErrorMessages extends BaseErrorMessages
{

    PhoneNumberErrorMessages(Resources resources)
    {
        super(resources);
        messages.put(Integer.valueOf(300), Integer.valueOf(2131099829));
        messages.put(Integer.valueOf(303), Integer.valueOf(2131099829));
        messages.put(Integer.valueOf(44), Integer.valueOf(2131099829));
        messages.put(Integer.valueOf(286), Integer.valueOf(2131099799));
        messages.put(Integer.valueOf(285), Integer.valueOf(2131099799));
    }
}
