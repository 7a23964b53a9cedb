// Stand-in for the Fabric SDK (io.fabric.sdk.android): the base class of the kits handed to Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A component started by {@link Fabric#with}. Crashlytics, CrashlyticsNdk and the Twitter kit extend it.
 */
public abstract class Kit {

    private Context context;

    /** The name the kit is known by; the class name unless a kit says otherwise. */
    public String getIdentifier() {
        return getClass().getName();
    }

    /** The context given to Fabric.with, null before that. */
    public Context getContext() {
        return context;
    }

    void initialize(Context context) {
        this.context = context;
        onInitialize(context);
    }

    /** Called once when Fabric starts the kit. Nothing to do by default. */
    protected void onInitialize(Context context) {
    }
}
