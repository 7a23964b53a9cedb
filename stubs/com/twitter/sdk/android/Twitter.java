// Stand-in for the Fabric-era Twitter Kit (com.twitter.sdk.android.Twitter): a Fabric kit holding the auth config.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        if (authConfig == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be null.");
        }
        this.authConfig = authConfig;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
