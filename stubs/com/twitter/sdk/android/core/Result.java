// Stand-in for Twitter Kit 3.x: the data of a successful call with its HTTP response.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;
    public final retrofit2.Response response;

    public Result(T data, retrofit2.Response response) {
        this.data = data;
        this.response = response;
    }
}
