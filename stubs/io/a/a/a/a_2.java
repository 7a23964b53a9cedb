// Stand-in for the Fabric SDK (io.fabric.sdk.android), obfuscated name of its Fabric class as the vendored
// Digits pieces call it: only its logger.
package io.a.a.a;

import android.util.Log;

public class a_2 {
    private static final Logger LOGGER = new Logger();

    /** The Fabric logger. */
    public static Logger d() {
        return LOGGER;
    }

    /** Writes to android.util.Log. */
    public static class Logger {
        /** Logs an error under the tag. */
        public void a(String tag, String message) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
