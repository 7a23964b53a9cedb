/*
 * Logs package connection records in the _ip table, each keyed by package p, time d and type r,
 * with a hit code t and a sync status s. New rows start at status 0; updateStatus moves whole
 * status groups, getIpsByStatus reads rows as PendingRecord objects, markIpAsUsed sets one record
 * to 1 and deleteFailed drops rows at status 2. addPending and addBlocked differ only in the hit
 * code they store, 1 or 2, and the TCP and UDP names forward to them.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.sync.PendingRecord;

import java.util.ArrayList;
import java.util.List;

public final class IpStore extends BaseDao {
    public IpStore(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Skips the insert when a row with the same package, time and type already exists, so
     * repeating a record adds nothing. The lookup and insert run under the lock of the
     * synchronized public caller.
     */
    private void insertIp(String pkg, long time, int type, int hit, String scope) {
        boolean existing = false;
        String[] columns = {"d"};
        String[] paras = {pkg, "" + time, "" + type};
        Cursor c = null;
        try {
            c = database.query("_ip", columns, "p=? AND d=? AND r=?",
                    paras, null, null, null);
            if (c != null && c.getCount() > 0) {
                existing = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (!existing) {
            ContentValues values = new ContentValues();
            values.put("p", pkg);
            values.put("d", time);
            values.put("r", type);
            values.put("ds", scope);
            values.put("t", hit);
            values.put("s", 0);
            try {
                database.insert("_ip", null, values);
            } catch (SQLiteConstraintException ignored) {

            }
        }
    }

    /**
     * Counts every row regardless of status; returns 0 when the table is empty or the cursor is
     * null.
     */
    public final synchronized int countIps() {
        String[] columns = {"p"};
        int ret = 0;
        Cursor c = null;
        try {
            c = database.query("_ip", columns, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                ret = c.getCount();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Returns the number of rows changed. Example: updateStatus(0, 3) moves every new row to 3,
     * the status getIpsByStatus reads.
     */
    public final synchronized int updateStatus(int from, int to) {
        String[] paras = {""+from};
        ContentValues values = new ContentValues();
        values.put("s", to);
        return database.update("_ip", values, "s=?", paras);
    }

    // Always selects rows with status 3.
    public final synchronized List<PendingRecord> getIpsByStatus(int status) {
        ArrayList<PendingRecord> ret = new ArrayList<>();
        // Columns come back in the order p, d, ds, r, t, which the PendingRecord constructor below
        // consumes by index.
        String columns = "p, d, ds, r, t";
        String[] args = {"" + 3};
        Cursor c = null;
        try {
            c = database.query("_ip", columns.split(", "), "s=?", args,
                    null, null, null);
            if (null != c && c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    PendingRecord record = new PendingRecord(c.getString(0),
                            c.getLong(1),
                            c.getString(2),
                            c.getInt(3),
                            c.getInt(4));
                    ret.add(record);
                    c.moveToNext();
                }
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Matches the row on package, time and the record's extra value as type r, and sets its status
     * to 1.
     */
    public final synchronized void markIpAsUsed(PendingRecord r, int enabled) {
        String[] whereArgs = {r.getPackageName(), r.getTime() + "", r.getExtra() + ""};
        ContentValues cv = new ContentValues();
        cv.put("s", 1);
        database.update("_ip", cv, "p=? AND d=? AND r=?",  whereArgs);
    }

    public final synchronized void addPending(String pkg, long time, int type, String scope) {
        insertIp(pkg, time, type, 1, scope);
    }

    /**
     * Removes every row at status 2, whatever its type or hit code.
     */
    public final synchronized void deleteFailed() {
        String[] paras = {"2"};
        database.delete("_ip", "s=?", paras);
    }

    public final synchronized void addBlocked(String pkg, long time, int type, String scope) {
        insertIp(pkg, time, type, 2, scope);
    }

    // The names CommandConnector calls.
    public final void addTcpRecord(String pkg, long time, int type, String scope) {
        addPending(pkg, time, type, scope);
    }

    public final void addUdpRecord(String pkg, long time, int type, String scope) {
        addBlocked(pkg, time, type, scope);
    }
}
