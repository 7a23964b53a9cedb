// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its Retrofit 1 client that signs requests
// for a session. There is no network in this build: every request fails as one that can't reach its server.
package com.twitter.sdk.android.core;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;

public class c implements Client {
    private final TwitterAuthConfig authConfig;
    private final Object session;
    private final SSLSocketFactory socketFactory;

    public c(TwitterAuthConfig authConfig, Object session, SSLSocketFactory socketFactory) {
        this.authConfig = authConfig;
        this.session = session;
        this.socketFactory = socketFactory;
    }

    @Override
    public Response execute(Request request) throws IOException {
        if (session == null) {
            throw new IOException("No active session to sign the request to " + request.getUrl());
        }
        throw new IOException("The Twitter API can't be reached: " + request.getUrl());
    }
}
