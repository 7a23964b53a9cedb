/*
 * Queues per-package enable and disable operations in _op_t for later reporting: _a is the
 * creation time, _b the package, _c the state (1 enabled, 2 disabled) and _d a done flag.
 * addOperation inserts with _d 0, getPending reads undone rows oldest first, markDone flips a
 * matched row to 1, deleteDone removes done rows and resetPending turns done rows back to pending.
 * The forwarding names at the end map onto these.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cc.calmenix.sync.UsageEntry;

import java.util.ArrayList;
import java.util.List;

public final class OperationStore extends BaseDao {
    public OperationStore(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Deletes every row whose done flag is 1 and returns how many were removed.
     */
    public final synchronized int deleteDone(int status) {
        String[] args = {""+1};
        return database.delete("_op_t", "_d=?", args);
    }

    /**
     * Matches only rows still pending with the given package and exact creation time, so the
     * timestamp read by getPending identifies the row; returns the count changed, 0 when it is
     * already done.
     */
    public final synchronized int markDone(String what, long time, int mode, int hit) {
        String[] args = {what, ""+0, ""+time};
        ContentValues values = new ContentValues();
        values.put("_d", 1);
        return database.update("_op_t", values, "_b=? AND _d=? AND _a=?", args);
    }

    // Returns at most 40 pending operations, oldest first.
    public final synchronized List<UsageEntry> getPending(int limit, int finished) {
        List<UsageEntry> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            String columns = "_a, _b, _c";
            String selection = "_d=?";
            String[] selectionArgs = {"" + 0};
            String sort = "_a ASC";
            // Sorting by _a ascending returns the oldest operations first; the row cap is passed
            // to query as the string 40.
            cursor = database.query("_op_t", columns.split(", "), selection, selectionArgs,
                    null, null, sort, "" + 40);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UsageEntry ua = new UsageEntry();
                    ua.timestamp = cursor.getLong(0);
                    ua.packageName = cursor.getString(1);
                    ua.count = cursor.getInt(2);
                    ret.add(ua);
                    cursor.moveToNext();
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
     * Ignores an empty package name. Two calls in the same millisecond store the same _a, and
     * markDone would then match both rows if they share a package.
     */
    public final synchronized void addOperation(String pkg, boolean isEnabled) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("_a", now);
        cv.put("_b", pkg);
        cv.put("_c", isEnabled ? 1 : 2);
        cv.put("_d", 0);
        try {
            database.insert("_op_t", null, cv);
        } catch (SQLiteConstraintException ignored) {

        }
    }

    /**
     * Returns the count reset; rows reset here are read again by getPending.
     */
    public final synchronized int resetPending(int status, int count) {
        String[] args = {""+1};
        ContentValues values = new ContentValues();
        values.put("_d", 0);
        return database.update("_op_t", values, "_d=?", args);
    }

    // The names NetPcReporter and the accelerator screens call.
    public final List<UsageEntry> queryByStatus(int status, int limit) {
        return getPending(limit, status);
    }

    public final int updateEntryStatus(String packageName, long time, int mode, int hit) {
        return markDone(packageName, time, mode, hit);
    }

    public final int deleteByStatus(int status) {
        return deleteDone(status);
    }

    public final int replaceStatus(int from, int to) {
        return resetPending(from, to);
    }

    public final void setAccelerated(String packageName, boolean enabled) {
        addOperation(packageName, enabled);
    }
}
