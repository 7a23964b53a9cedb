// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): asks whether to
// upload the address book; the answer starts ContactsUploadService or just closes the screen.
package com.digits.sdk.android;

import android.app.Activity;
import android.os.Bundle;

import cc.calmenix.android_firewall.R;

public class ContactsActivity extends Activity {
    ContactsServiceStarter serviceStarter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dgts__activity_contacts);
        serviceStarter = new ContactsServiceStarter();
        findViewById(R.id.dgts__upload_contacts).setOnClickListener(new ContactsUploadListener(this));
        findViewById(R.id.dgts__not_now).setOnClickListener(new ContactsCancelListener(this));
    }
}
