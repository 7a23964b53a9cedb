// Stand-in for Twitter Kit 3.x: the logger interface TwitterConfig takes.
package com.twitter.sdk.android.core;

public interface Logger {
    boolean isLoggable(String tag, int level);

    void log(int priority, String tag, String msg);
}
