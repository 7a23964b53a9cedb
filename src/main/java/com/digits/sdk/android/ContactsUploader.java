/*
 * Sends contact upload requests through a REST service created on first use, and offers a static
 * bundle-key check that the Digits activities use to validate their launch extras. uploadContacts
 * builds ContactsService on its first call, caches it in contactsService, and hands each request
 * and callback to its upload method, so the outcome reaches the caller through the callback rather
 * than a return value. The session field supplies two of the client's constructor arguments when
 * that service is built.
 */
package com.digits.sdk.android;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.Executors;

import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;

public class ContactsUploader
{

    private ContactsClient.ContactsService contactsService;
    private com.twitter.sdk.android.core.p session = new com.twitter.sdk.android.core.p();
    @com.google.a.a.a_2(a = "urls")
    public List<com.twitter.sdk.android.core.a.j> urls;
    @com.google.a.a.a_2(a = "media")
    public List<com.twitter.sdk.android.core.a.c> media;

    public ContactsUploader()
    {
    }

    /**
     * Returns true only when the bundle is non-null and contains every key; a null bundle gives
     * false, and a non-null bundle with no keys asked gives true. Example: a bundle holding only
     * receiver passes for {receiver} but fails for {receiver, request_id, user_id} at request_id.
     */
    static boolean hasAllKeys(Bundle bundle, String... keys)
    {
        if (bundle != null)
        {
            int j = keys.length;
            int i = 0;
            do
            {
                if (i >= j)
                {
                    break;
                }
                if (!bundle.containsKey(keys[i]))
                {
                    return false;
                }
                i++;
            } while (true);
            return true;
        }
        return false;
    }

    /**
     * Returns at once; the callback is invoked later when the upload completes.
     */
    void uploadContacts(ContactsUploadRequest contactsuploadrequest, ContactsCallback<Object> contactscallback)
    {
        ContactsClient.ContactsService service;
        // Requests run on a fixed pool of three threads and callbacks are delivered through
        // MainThreadExecutor, so callback code runs on the main thread and may touch views.
        if (contactsService != null)
        {
            service = contactsService;
        } else
        {
            // The service is created once and reused for later uploads
            contactsService = new RestAdapter.Builder().setEndpoint(new com.twitter.sdk.android.core.internal.a_2().a())
                    .setClient(new com.twitter.sdk.android.core.c(session.b(), DigitsCore.getSessionManager().a(), session.f()))
                    .setExecutors(Executors.newFixedThreadPool(3), new MainThreadExecutor()).build()
                    .create(ContactsClient.ContactsService.class);
            service = contactsService;
        }
        service.upload(contactsuploadrequest, contactscallback);
    }

}
