// Stand-in for the Fabric SDK (io.fabric.sdk.android): starts the kits given to it, nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<Class<? extends Kit>, Kit>();

    private Fabric(Context context) {
        this.context = context;
    }

    /**
     * Starts each kit once with the application context. Later calls add kits that are not started yet.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            Context app = context.getApplicationContext();
            singleton = new Fabric(app != null ? app : context);
        }
        for (Kit kit : kits) {
            if (kit != null && !singleton.kits.containsKey(kit.getClass())) {
                singleton.kits.put(kit.getClass(), kit);
                kit.initialize(singleton.context);
            }
        }
        return singleton;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    /** The started kit of that class, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
        return singleton == null ? null : kitClass.cast(singleton.kits.get(kitClass));
    }
}
