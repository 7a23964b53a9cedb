/*
 * Starts ContactsUploadService through an explicit intent; ContactsUploadListener reaches it
 * through the activity's serviceStarter field.
 */
package com.digits.sdk.android;

import android.content.Context;
import android.content.Intent;

class ContactsServiceStarter
{

    ContactsServiceStarter()
    {
    }

    public void startUploadService(Context context)
    {
        context.startService(new Intent(context, ContactsUploadService.class));
    }
}
