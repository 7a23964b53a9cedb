/*
 * Hands out increasing ids from a counter row in _sys_a, keyed by _a with the last value in _b.
 * nextIdFrom creates the row, starting one above a given value, and nextId then advances it by one
 * per call; both are synchronized, so a read and its update are not interleaved with another call
 * on the same instance.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.exception.MessageException;

public final class SequenceStore extends BaseDao {
    public SequenceStore(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Reads _b, adds one, writes it back and returns the new value. Example: _b 41 returns 42 and
     * stores 42. A missing row throws; a negative value deletes the row before throwing, so a
     * later nextIdFrom can create it again.
     */
    private long incrementCounter(String which) throws MessageException {
        long ret = 0;
        Cursor c = null;
        try {
            String[] projection = {"_b"};
            String selection = "_a=?";
            String[] selectionArgs = {which};
            c = database.query("_sys_a", projection, selection,
                    selectionArgs, null, null, null);
            if (null == c || c.getCount() == 0) {
                throw new MessageException("key not exists");
            }
            c.moveToFirst();
            long max = c.getLong(0);
            if (max < 0) {
                String[] paras = {which};
                database.delete("_sys_a", "_a=?", paras);
                throw new MessageException("invalid index");
            } else {
                ret = max + 1;
                String[] whereArgs = {which};
                ContentValues values = new ContentValues();
                values.put("_b", ret);
                database.update("_sys_a", values, "_a=?", whereArgs);
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return ret;
    }

    // Returns 0 when the counter row already exists.
    private long insertCounter(String which, long present) {
        long ret = 0;
        // A negative start is treated as 0, so the first id is at least 1. Example: present 99
        // stores and returns 100.
        if (present < 0) {
            present = 0;
        }
        ret = present + 1;
        ContentValues values = new ContentValues();
        values.put("_a", which);
        values.put("_b", ret);
        try {
            // insert signals failure by returning -1, while the catch covers a constraint raised
            // as an exception; either way 0 means no row was created.
            if (database.insert("_sys_a", null, values) == -1) {
                ret = 0;
            }
        } catch (SQLiteConstraintException ignored) {
            ret = 0;
        }
        return ret;
    }

    public final synchronized long nextId() throws MessageException {
        return incrementCounter("_sys_a_1");
    }

    public final synchronized long nextIdFrom(long i) {
        return insertCounter("_sys_a_1", i);
    }
}
