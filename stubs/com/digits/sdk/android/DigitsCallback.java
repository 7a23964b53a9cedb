// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): the callback of a
// screen's call; a failure goes to the screen's request as a DigitsException.
package com.digits.sdk.android;

import android.content.Context;

import retrofit.RetrofitError;

abstract class DigitsCallback<T> extends com.twitter.sdk.android.core.d<T> {
    private final Context context;
    private final DigitsRequestHandler handler;

    DigitsCallback(Context context, DigitsRequestHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void a(com.twitter.sdk.android.core.q exception) {
        Throwable cause = exception.getCause();
        int code = cause instanceof RetrofitError && ((RetrofitError) cause).getKind() == RetrofitError.Kind.NETWORK
                ? DigitsException.NETWORK_ERROR : DigitsException.UNKNOWN_ERROR;
        handler.handleError(context, new GenericDigitsError(exception.getMessage(), code));
    }
}
