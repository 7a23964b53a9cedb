// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its model User.
package com.twitter.sdk.android.core.a;

public class k {
    /** The user's id. */
    public long id;
}
