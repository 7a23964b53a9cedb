// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its TwitterCore: the app's auth
// configuration and the socket factory for signed API calls.
package com.twitter.sdk.android.core;

import javax.net.ssl.SSLSocketFactory;

public class p {

    /** The consumer key and secret given to Twitter.initialize, or null before that. */
    public TwitterAuthConfig b() {
        return Twitter.isInitialized() ? Twitter.getInstance().getTwitterAuthConfig() : null;
    }

    public SSLSocketFactory f() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
