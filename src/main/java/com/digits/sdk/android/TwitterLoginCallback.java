/*
 * Bridges a Twitter login result back to the Digits flow. a(result) turns the Twitter session into
 * a DigitsSession, passes it to the session callback and reports 200 with an empty bundle;
 * a(exception) reports 400 with the localized message under login_error. Both paths send to the
 * ResultReceiver first and then call k.a with the activity and 200.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

final class TwitterLoginCallback extends com.twitter.sdk.android.core.d<com.twitter.sdk.android.core.t>
{

    private final WeakReference<Activity> activityRef;
    private com.twitter.sdk.android.core.j<DigitsSession> authCallback;
    private ResultReceiver receiver;

    public TwitterLoginCallback(ResultReceiver resultreceiver, Activity activity, com.twitter.sdk.android.core.j<DigitsSession> sessioncallback)
    {
        receiver = resultreceiver;
        // Held weakly so the callback does not keep the activity alive; get may then return null,
        // and that null is what k.a receives.
        activityRef = new WeakReference<Activity>(activity);
        authCallback = sessioncallback;
    }

    private void finishWithResult(int i, Bundle bundle, Activity activity)
    {
        receiver.send(i, bundle);
        io.a.a.a.a.b.k.a(activity, 200);
    }

    @Override
    public final void a(com.twitter.sdk.android.core.h<com.twitter.sdk.android.core.t> result)
    {
        authCallback.a(DigitsSession.fromTwitterSession(result.a));
        finishWithResult(200, Bundle.EMPTY, activityRef.get());
    }

    @Override
    public final void a(com.twitter.sdk.android.core.q exception)
    {
        Bundle bundle = new Bundle();
        // LoginResultReceiver reads this key when it gets code 400.
        bundle.putString("login_error", exception.getLocalizedMessage());
        finishWithResult(400, bundle, activityRef.get());
    }
}
