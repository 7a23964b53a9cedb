// Stand-in for the QiYu customer-service SDK (com.qiyukf, obfuscated internals): its logger, as the vendored
// download manager com.qiyukf.basesdk.b.a.a.f calls it.
package com.qiyukf.basesdk.a;

import android.util.Log;

public class a {
    /** Logs the message under the tag. */
    public static void a(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
