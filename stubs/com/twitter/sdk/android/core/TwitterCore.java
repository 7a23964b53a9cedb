// Stand-in for Twitter Kit 3.x TwitterCore. No network and no sign-in: there is never an active session,
// so API calls fail the way the SDK fails a request it cannot authorise.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();

    private TwitterApiClient guestClient;

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    /** The session of the signed-in user; none, as sign-in is not rebuilt. */
    public TwitterSession getActiveSession() {
        return null;
    }

    public synchronized TwitterApiClient getApiClient() {
        if (guestClient == null) {
            guestClient = new TwitterApiClient(getActiveSession());
        }
        return guestClient;
    }
}
