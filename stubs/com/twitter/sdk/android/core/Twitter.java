// Stand-in for Twitter Kit 3.x: keeps the configuration given at start-up.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    private static volatile Twitter instance;

    private final TwitterConfig config;

    private Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static synchronized void initialize(TwitterConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("TwitterConfig must not be null.");
        }
        if (instance == null) {
            instance = new Twitter(config);
            if (config.logger != null) {
                config.logger.log(Log.DEBUG, "Twitter", "Twitter Kit stand-in initialized");
            }
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    static Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    TwitterAuthConfig getTwitterAuthConfig() {
        return config.twitterAuthConfig;
    }
}
