// Stand-in for Twitter Kit 3.x: logs to android.util.Log from the given level up.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        return level >= logLevel;
    }

    @Override
    public void log(int priority, String tag, String msg) {
        if (isLoggable(tag, priority)) {
            Log.println(priority, tag, msg);
        }
    }
}
