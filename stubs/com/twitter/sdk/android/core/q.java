// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its TwitterException.
package com.twitter.sdk.android.core;

public class q extends TwitterException {
    public q(String message) {
        super(message);
    }

    public q(String message, Throwable cause) {
        super(message, cause);
    }
}
