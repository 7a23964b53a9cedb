/*
 * Reads and writes single values in the key-value table user_t, where _key names a value and
 * _value holds it. The nb and band setters only update existing rows, so they change nothing until
 * a row for that key exists, while putLong adds a missing row; getLong, getNb and getBand return 0
 * for a missing key. The account and flow methods at the end forward to these, with every flow
 * name reaching band.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class UserCounterStore extends BaseDao {
    public UserCounterStore(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Reads the nb row as an int, or 0 when the row is absent.
     */
    public final int getNb() {
        Cursor c = null;
        int ret = 0;
        try {
            String[] projection = {"_value"};
            String[] args = {"nb"};
            c = database.query("user_t", projection, "_key =?", args, null, null, null, null);
            if (null != c && c.getCount() > 0) {
                c.moveToFirst();
                ret = c.getInt(0);
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Update only: with no nb row the value is not stored and no error is raised.
     */
    public final void setNb(int nb) {
        ContentValues cv = new ContentValues();
        cv.put("_value", nb);
        String[] args = {"nb"};
        database.update("user_t", cv, "_key=?", args);
    }

    /**
     * ActivationStore's balance setters also end here.
     */
    public final void setBand(long band) {
        ContentValues cv = new ContentValues();
        cv.put("_value", band);
        String[] args = {"band"};
        database.update("user_t", cv, "_key=?", args);
    }

    /**
     * Reads band as a long; a missing row gives 0, which callers cannot tell apart from a zero
     * balance.
     */
    public final long getBand() {
        Cursor c = null;
        long ret = 0;
        try {
            String[] projection = {"_value"};
            String[] args = {"band"};
            c = database.query("user_t", projection, "_key =?", args, null, null, null, null);
            if (null != c && c.getCount() > 0) {
                c.moveToFirst();
                ret = c.getLong(0);
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return ret;
    }

    /** Reads a user_t value as a long; 0 when the key has no row. */
    public final synchronized long getLong(String key) {
        Cursor c = null;
        try {
            c = database.query("user_t", new String[]{"_value"}, "_key =?", new String[]{key}, null, null, null, null);
            // moveToFirst returns false on an empty cursor, which serves as the no-row test.
            if (null != c && c.moveToFirst()) {
                return c.getLong(0);
            }
            return 0;
        } finally {
            if (null != c) {
                c.close();
            }
        }
    }

    /** Writes a user_t value, adding the row when the key has none. */
    public final synchronized void putLong(String key, long value) {
        ContentValues cv = new ContentValues();
        cv.put("_value", value);
        // update returns the number of rows changed; 0 means the key has no row, so _key is added
        // to the same values and inserted. Example: putLong("quota", 5) on a table without quota
        // inserts that row, and a second call updates it.
        if (database.update("user_t", cv, "_key=?", new String[]{key}) == 0) {
            cv.put("_key", key);
            database.insert("user_t", null, cv);
        }
    }

    // The account and flow names the purchase, square and connection classes call.
    public final int getNbCount() {
        return getNb();
    }

    public final int count() {
        return getNb();
    }

    public final long getFlow() {
        return getBand();
    }

    public final long getFlowBytes() {
        return getBand();
    }

    public final long getRemainingFlow() {
        return getBand();
    }

    public final void setFlow(long flow) {
        setBand(flow);
    }

    public final void setAutoLogin(boolean autoLogin) {
        // Stored as 1 for true and 0 for false.
        putLong("auto_login", autoLogin ? 1 : 0);
    }

    public final void setAccountType(int type) {
        putLong("acc_type", type);
    }

    public final void setQuota(int quota) {
        putLong("quota", quota);
    }
}
