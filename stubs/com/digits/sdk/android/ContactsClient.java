// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): the contacts
// upload call of the service, as a Retrofit 1 interface.
package com.digits.sdk.android;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

final class ContactsClient {

    private ContactsClient() {
    }

    interface ContactsService {
        @POST("/1.1/contacts/upload.json")
        void upload(@Body ContactsUploadRequest request, Callback<Object> callback);
    }
}
