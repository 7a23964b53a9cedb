// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its TwitterSession: a signed-in user.
package com.twitter.sdk.android.core;

public class t {
    private final a_2 authToken;
    private final long id;
    private final String userName;

    public t(a_2 authToken, long id, String userName) {
        this.authToken = authToken;
        this.id = id;
        this.userName = userName;
    }

    public a_2 getAuthToken() {
        return authToken;
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }
}
