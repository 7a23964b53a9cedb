// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): uploads the
// address book as vCards for the signed-in user. Without a signed-in session there is nothing to upload for.
package com.digits.sdk.android;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ContactsUploadService extends IntentService {
    private static final String TAG = "Digits";

    public ContactsUploadService() {
        super("ContactsUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DigitsSession session = DigitsCore.getSessionManager().a();
        if (session == null || session.getAuthToken() == null) {
            Log.w(TAG, "No signed-in session: contacts are not uploaded");
            return;
        }
        List<String> cards = readCards();
        if (cards.isEmpty()) {
            return;
        }
        new ContactsUploader().uploadContacts(new ContactsUploadRequest(cards), new ContactsCallback<Object>() {
            @Override
            public void a(com.twitter.sdk.android.core.h<Object> result) {
                Log.i(TAG, "Contacts uploaded");
            }

            @Override
            public void a(com.twitter.sdk.android.core.q exception) {
                Log.w(TAG, "Contacts upload failed: " + exception.getMessage());
            }
        });
    }

    /** One vCard per phone number of the address book. */
    private List<String> readCards() {
        List<String> cards = new ArrayList<String>();
        Cursor cursor;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read contacts");
            return cards;
        }
        if (cursor == null) {
            return cards;
        }
        try {
            while (cursor.moveToNext()) {
                cards.add("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + cursor.getString(0) + "\r\nTEL:" + cursor.getString(1) + "\r\nEND:VCARD\r\n");
            }
        } finally {
            cursor.close();
        }
        return cards;
    }
}
