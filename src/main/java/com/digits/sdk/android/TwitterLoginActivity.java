/*
 * Screen offering Twitter sign-in within the Digits flow. onCreate requires a receiver in the
 * launch bundle, creates a TwitterLoginCallback reporting to that receiver and the session
 * manager, and attaches it to the login button. When the fallback reason carries error code 269,
 * the title and text switch to the associated-with-Twitter messages. onActivityResult passes every
 * result on to the login button.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.TextView;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class TwitterLoginActivity extends Activity
{

    private TwitterLoginCallback loginCallback;
    private TwitterLoginButton loginButton;

    public TwitterLoginActivity()
    {
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // loginButton is set in onCreate, which runs before any result can arrive.
        loginButton.a(i, j, intent);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(cc.calmenix.android_firewall.R.layout.dgts__activity_twitter_login);
        Bundle bundle1 = getIntent().getExtras();
        if (!ContactsUploader.hasAllKeys(bundle1, new String[] {
    "receiver"
}))
        {
            // finish runs before the throw, so the activity is already finishing when onCreate
            // fails.
            finish();
            throw new IllegalAccessError("This activity can only be started from Digits");
        } else
        {
            ResultReceiver resultreceiver = (ResultReceiver)bundle1.getParcelable("receiver");
            loginCallback = new TwitterLoginCallback(resultreceiver, this, DigitsCore.getSessionManager());
            // fallback_reason must hold a DigitsException; hasAllKeys does not check it, and a
            // missing value makes getErrorCode throw NullPointerException.
            int i = ((DigitsException)bundle1.getSerializable("fallback_reason")).getErrorCode();
            if (i == 269)
            {
                // Any other code keeps the texts from the layout.
                TextView textview = (TextView)findViewById(cc.calmenix.android_firewall.R.id.dgts__permission_title);
                TextView textview1 = (TextView)findViewById(cc.calmenix.android_firewall.R.id.dgts__permission_text);
                textview.setText(cc.calmenix.android_firewall.R.string.dgts__associated_with_twitter_error);
                textview1.setText(cc.calmenix.android_firewall.R.string.dgts__associated_with_twitter_error_alternative);
            }
            loginButton = (TwitterLoginButton)findViewById(cc.calmenix.android_firewall.R.id.tw__login_button);
            loginButton.setCallback(loginCallback);
        }
    }
}
