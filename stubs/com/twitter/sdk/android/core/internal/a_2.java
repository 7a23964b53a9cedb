// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its TwitterApi: the API's base address.
// Points at this machine: the service is not part of this build.
package com.twitter.sdk.android.core.internal;

public class a_2 {
    public String a() {
        return "http://127.0.0.1";
    }
}
