// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its AuthToken: an OAuth 1.0a token and secret.
package com.twitter.sdk.android.core;

public class a_2 {
    public final String token;
    public final String secret;

    public a_2(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
