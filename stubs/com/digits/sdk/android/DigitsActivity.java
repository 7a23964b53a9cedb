// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): the base of its
// screens: checks the extras, shows the layout and wires the input and the button to the screen's request.
package com.digits.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public abstract class DigitsActivity extends Activity {
    /** Request code of the screens started from here (see PhoneNumberRequest). */
    static final int REQUEST_CODE = 140;
    /** Result code of a finished sign-in. */
    static final int RESULT_SIGNED_IN = 200;

    DigitsRequestHandler handler;

    abstract int getLayoutId();

    /** Finds the views and returns the screen's request. */
    abstract DigitsRequestHandler initViews(Bundle extras);

    abstract boolean isValidBundle(Bundle extras);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (!isValidBundle(extras)) {
            finish();
            throw new IllegalAccessError("This activity can only be started from Digits");
        }
        setContentView(getLayoutId());
        handler = initViews(extras);
    }

    /** A sign-in finished on a later screen finishes this one too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_SIGNED_IN) {
            io.a.a.a.a.b.k.a(this, RESULT_SIGNED_IN);
        }
    }

    void hideView(TextView view) {
        view.setVisibility(View.GONE);
    }

    /** A tap on the button sends the input. */
    void setupButton(StateButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.submit(DigitsActivity.this);
            }
        });
    }

    /** The keyboard's action key sends the input too. */
    void setupEditText(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                handler.submit(DigitsActivity.this);
                return true;
            }
        });
    }

    /** A new code is asked for on the phone number screen: the text goes back there. */
    void setupResendText(TextView resendText) {
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
