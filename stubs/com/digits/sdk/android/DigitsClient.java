// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): the client of the
// sign-in service. The service is not part of this build and there is no network: every call fails, on the
// main thread after the call returns, as a Retrofit call that can't reach its server.
package com.digits.sdk.android;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import retrofit.RetrofitError;

public class DigitsClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Asks the service to send a confirmation code to the phone number. */
    void requestConfirmationCode(Context context, PhoneNumberRequest request, String phoneNumber,
            com.twitter.sdk.android.core.d<retrofit.client.Response> callback) {
        unreachable(request.getEndpoint(), callback);
    }

    /** Asks the service to send a login code to the phone number of an existing account. */
    <T> void requestLoginCode(String phoneNumber, com.twitter.sdk.android.core.d<T> callback) {
        unreachable(DigitsEndpoints.phoneNumberUri, callback);
    }

    /** Checks a login code of the request. */
    <T> void verifyLoginCode(String requestId, long userId, String code, com.twitter.sdk.android.core.d<T> callback) {
        unreachable(DigitsEndpoints.confirmationUri, callback);
    }

    /** Checks the confirmation code sent to the phone number. */
    <T> void verifyPhoneLogin(String code, String phoneNumber, com.twitter.sdk.android.core.d<T> callback) {
        unreachable(DigitsEndpoints.confirmationUri, callback);
    }

    private void unreachable(final Uri endpoint, final com.twitter.sdk.android.core.d<?> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.failure(RetrofitError.networkError(endpoint.toString(),
                        new IOException("The Digits service can't be reached")));
            }
        });
    }
}
