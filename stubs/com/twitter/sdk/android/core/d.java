// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its Callback, as the vendored Digits
// pieces call it. It is also a Retrofit 1 callback, so it can be handed to a Retrofit 1 service.
package com.twitter.sdk.android.core;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class d<T> implements retrofit.Callback<T> {

    /** The call succeeded. */
    public abstract void a(h<T> result);

    /** The call failed. */
    public abstract void a(q exception);

    @Override
    public final void success(T t, Response response) {
        a(new h<T>(t, response));
    }

    @Override
    public final void failure(RetrofitError error) {
        a(new q(error.getMessage(), error));
    }
}
