// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its SessionManager.
package com.twitter.sdk.android.core;

public interface j<T> {
    /** The active session, or null. */
    T a();

    /** Makes the session the active one. */
    void a(T session);
}
