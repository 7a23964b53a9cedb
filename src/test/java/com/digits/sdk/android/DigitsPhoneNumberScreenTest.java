package com.digits.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The Digits phone number screen against a sign-in service that can't be reached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DigitsPhoneNumberScreenTest {

    private PhoneNumberActivity start() {
        Intent intent = new Intent().putExtra("receiver", new ResultReceiver(null));
        ActivityController<PhoneNumberActivity> controller =
                Robolectric.buildActivity(PhoneNumberActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void sendingANumberShowsTheNetworkErrorAndResetsTheButton() {
        PhoneNumberActivity activity = start();
        EditText number = activity.findViewById(R.id.dgts__phoneNumberEditText);
        StateButton send = activity.findViewById(R.id.dgts__sendCodeButton);
        TextView sendText = send.findViewById(R.id.dgts__state_button);

        number.setText("5551234567");
        send.performClick();
        assertEquals(activity.getString(R.string.dgts__sending_code), sendText.getText().toString());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.dgts__network_error), String.valueOf(number.getError()));
        assertEquals(activity.getString(R.string.dgts__send_code), sendText.getText().toString());
    }

    @Test
    public void anEmptyNumberIsNotSent() {
        PhoneNumberActivity activity = start();
        EditText number = activity.findViewById(R.id.dgts__phoneNumberEditText);
        StateButton send = activity.findViewById(R.id.dgts__sendCodeButton);
        TextView sendText = send.findViewById(R.id.dgts__state_button);

        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(number.getError());
        assertEquals(activity.getString(R.string.dgts__send_code), sendText.getText().toString());
    }

    @Test
    public void phoneNumberErrorCodesMapToTheirMessages() {
        PhoneNumberActivity activity = start();
        PhoneNumberErrorMessages messages = new PhoneNumberErrorMessages(activity.getResources());

        assertEquals(activity.getString(R.string.dgts__invalid_phone), messages.getTextForCode(300));
        assertEquals(activity.getString(R.string.dgts__try_again_later), messages.getTextForCode(286));
        assertEquals(activity.getString(R.string.dgts__default_error), messages.getTextForCode(12345));
    }
}
