// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its Result: the data of a successful call.
package com.twitter.sdk.android.core;

public class h<T> {
    /** The data. */
    public final T a;
    /** The HTTP response it came with. */
    public final retrofit.client.Response b;

    public h(T data, retrofit.client.Response response) {
        this.a = data;
        this.b = response;
    }
}
