// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): a signed-in
// phone user. Sign-in is not rebuilt, so the service never hands one out.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.a_2;

public class DigitsSession {
    private final a_2 authToken;
    private final long id;

    DigitsSession(a_2 authToken, long id) {
        this.authToken = authToken;
        this.id = id;
    }

    /** A verified login code; the response carries no token. */
    static DigitsSession fromResponse(EmptyResponse response) {
        return new DigitsSession(null, 0L);
    }

    /** A verified phone login: the user it names, without a token. */
    static DigitsSession fromResult(com.twitter.sdk.android.core.h<com.twitter.sdk.android.core.a.k> result) {
        return new DigitsSession(null, result.a != null ? result.a.id : 0L);
    }

    /** A Twitter login used instead of a phone login. */
    static DigitsSession fromTwitterSession(com.twitter.sdk.android.core.t session) {
        return new DigitsSession(session.getAuthToken(), session.getId());
    }

    public a_2 getAuthToken() {
        return authToken;
    }

    public long getId() {
        return id;
    }
}
