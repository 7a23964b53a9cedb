/*
 * Caches resolved addresses per host and index n in the dns table together with their write time.
 * getCachedAddress returns an entry only while it is at most five minutes old and deletes it once
 * older, so a later putAddress can store a fresh one.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class DnsCacheStore extends BaseDao {

    public DnsCacheStore(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Returns an empty string on a miss or an expired entry. Example: written at 1,000,000 ms and
     * read at 1,300,000 ms gives 300,000 ms, exactly the limit, so it is returned; one millisecond
     * later the row is deleted.
     */
    public final synchronized String getCachedAddress(String host, int n) {
        Cursor cursor = null;
        String ret = "";
        try {
            String[] columns = {"_v4", "_t"};
            String[] paras = {host, "" + n};
            cursor = database.query("dns", columns, "_host=? AND _n=?", paras, null, null, null);
            if (null != cursor && cursor.getCount() != 0) {
                cursor.moveToFirst();
                long time = cursor.getLong(1);
                long cur = System.currentTimeMillis();
                // entries expire after five minutes
                if (cur - time <= 5 * 60 * 1000) {
                    ret = cursor.getString(0);
                } else {
                    String[] whereArgs = {host, "" + n};
                    database.delete("dns", "_host=? AND _n=?", whereArgs);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Does nothing for an empty host or address. The stored time is this call's clock, which
     * getCachedAddress later compares against.
     */
    public final synchronized void putAddress(String host, String address, int n) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(address)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("_host", host);
        cv.put("_n", n);
        cv.put("_v4", address);
        cv.put("_t", System.currentTimeMillis());
        try {
            database.insert("dns", null, cv);
        } catch (SQLiteConstraintException ignored) {

        }
    }
}
