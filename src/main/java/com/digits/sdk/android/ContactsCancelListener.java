/*
 * Click listener for the contacts screen that only finishes the ContactsActivity given at
 * construction, so no upload service is started.
 */
package com.digits.sdk.android;

import android.view.View;

final class ContactsCancelListener
    implements android.view.View.OnClickListener
{

    private ContactsActivity activity;

    ContactsCancelListener(ContactsActivity contactsactivity)
    {
        activity = contactsactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
