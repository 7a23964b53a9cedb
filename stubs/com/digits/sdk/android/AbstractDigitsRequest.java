// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): the request
// behind a screen: its input, its send button and how a failure is shown.
package com.digits.sdk.android;

import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.calmenix.android_firewall.R;

abstract class AbstractDigitsRequest implements DigitsRequestHandler {
    protected final ResultReceiver resultReceiver;
    protected final StateButton sendButton;
    protected final EditText editText;
    protected final DigitsClient digitsClient;
    protected final TextResolver textResolver;

    AbstractDigitsRequest(ResultReceiver resultReceiver, StateButton sendButton, EditText editText,
            DigitsClient digitsClient, TextResolver textResolver) {
        this.resultReceiver = resultReceiver;
        this.sendButton = sendButton;
        this.editText = editText;
        this.digitsClient = digitsClient;
        this.textResolver = textResolver;
    }

    /** The service address this request is sent to. */
    abstract Uri getEndpoint();

    /** Empty input is not sent. */
    boolean validateInput(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /** Puts the button back and shows the message for the error code on the input. */
    @Override
    public void handleError(Context context, DigitsException exception) {
        sendButton.showDefault();
        editText.setError(textResolver.getTextForCode(exception.getErrorCode()));
    }

    /** Lets the user pick another country code, when the screen has one. */
    @Override
    public void onCountryCodeClicked() {
        View view = editText.getRootView().findViewById(R.id.dgts__countryCode);
        if (view instanceof CountryListSpinner) {
            ((CountryListSpinner) view).showCountryList();
        }
    }
}
