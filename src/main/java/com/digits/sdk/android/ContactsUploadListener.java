/*
 * Click listener for the upload choice: it starts the contacts upload service through the
 * activity's serviceStarter, then finishes that activity, leaving the upload to the service.
 */
package com.digits.sdk.android;

import android.view.View;

final class ContactsUploadListener
    implements android.view.View.OnClickListener
{

    private ContactsActivity activity;

    ContactsUploadListener(ContactsActivity contactsactivity)
    {
        activity = contactsactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.serviceStarter.startUploadService(activity);
        activity.finish();
    }
}
