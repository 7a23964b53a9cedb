// Stand-in for the Sina Weibo Android SDK 4.x: the text of a share.
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

public class TextObject {
    /** Longest text the share accepts. */
    public static final int MAX_LENGTH = 1024;

    public String text;

    public boolean checkArgs() {
        return !TextUtils.isEmpty(text) && text.length() <= MAX_LENGTH;
    }
}
