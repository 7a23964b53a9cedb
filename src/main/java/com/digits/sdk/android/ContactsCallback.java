/*
 * Adds no members to d; uploadContacts hands it to the upload service.
 */
package com.digits.sdk.android;

public abstract class ContactsCallback<T> extends com.twitter.sdk.android.core.d<T>
{
}
