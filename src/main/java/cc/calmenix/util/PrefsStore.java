/*
 * Wraps one private SharedPreferences file in a lazily created singleton offering string and long
 * reads and writes. Each put commits at once through a single editor that every caller shares, so
 * a value is on disk when put returns.
 */
package cc.calmenix.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore
{
    private static PrefsStore instance = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PrefsStore(Context context) {
        if (preferences == null || editor == null) {
            preferences = context.getSharedPreferences("CALMENIX_FIRE_WALL_WEIBO_SDK", Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    /**
     * The first caller's context opens the file, and later contexts are ignored.
     */
    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putLong(String key, long value) {
        // commit writes synchronously on the calling thread, and its success flag is not returned
        // to the caller.
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
}
