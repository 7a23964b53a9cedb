// Stand-in for Umeng push (com.umeng.message.common): the SDK's logger.
package com.umeng.message.common;

import android.util.Log;

public class UmLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
