// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): the message
// shown for each error code; subclasses add their screen's codes to messages.
package com.digits.sdk.android;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import cc.calmenix.android_firewall.R;

abstract class BaseErrorMessages implements TextResolver {
    /** Error code to string resource id. */
    protected final Map<Integer, Integer> messages = new HashMap<Integer, Integer>();
    private final Resources resources;

    BaseErrorMessages(Resources resources) {
        this.resources = resources;
        messages.put(Integer.valueOf(DigitsException.NETWORK_ERROR), Integer.valueOf(R.string.dgts__network_error));
    }

    @Override
    public String getDefaultText() {
        return resources.getString(R.string.dgts__default_error);
    }

    @Override
    public String getRetryText() {
        return resources.getString(R.string.dgts__try_again);
    }

    /** The message for the code, or the default text for a code without one. */
    @Override
    public String getTextForCode(int code) {
        Integer id = messages.get(Integer.valueOf(code));
        return id == null ? getDefaultText() : resources.getString(id.intValue());
    }
}
