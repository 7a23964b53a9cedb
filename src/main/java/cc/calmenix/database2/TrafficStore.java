/*
 * Accumulates per-app network usage by day in acc_usage, one row per app hash and day with
 * separate Wi-Fi and mobile byte totals. addWifi and addMobile add to today's row through
 * addUsage, creating it on first use; the read methods sum these rows per app, for today or per
 * day, and getDailyUsage returns them for a date range. purgeOld drops rows older than thirty days
 * and reassignHash moves rows from one hash to another. Days are AppUtils date integers, compared
 * with < and >= in the queries.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.sync.DailyUsage;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TrafficStore extends BaseDao {

    public TrafficStore(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Column 1 selects _wifi and 2 selects _mobile; any other value throws RuntimeException. A
     * negative byte count makes it call DebugLog.error and return before any query.
     */
    private void addUsage(int column, int hash, long bytes) {
        if (bytes < 0) {
            new StringBuilder("Invalid flow value:").append(bytes);
            DebugLog.error();
            return;
        }
        int today = AppUtils.getCurrentDateInt();
        Cursor cursor = null;
        try {
            String[] projection = {"_wifi", "_mobile"};
            String selection = "_hash=? AND _day=?";
            String[] selectionArgs = {hash + "", "" + today};
            cursor = database.query("acc_usage", projection, selection, selectionArgs,
                    null, null, null);
            // On a day's first record only the chosen column is set; the other is left unset.
            if (null == cursor || cursor.getCount() == 0) {
                // row not exists yet
                ContentValues cv = new ContentValues();
                cv.put("_hash", hash);
                cv.put("_day", today);
                switch (column) {
                    case 1:
                        cv.put("_wifi", bytes);
                        break;
                    case 2:
                        cv.put("_mobile", bytes);
                        break;
                    default:
                        throw new RuntimeException("Invalid column");
                }
                try {
                    database.insert("acc_usage", null, cv);
                } catch (SQLiteConstraintException ignored) {
                }
            } else {
                // row exists
                cursor.moveToFirst();
                // Adds to the stored total instead of replacing it. Example: _wifi holds 5,000 and
                // addWifi(h, 1,200) writes 6,200, leaving _mobile untouched.
                ContentValues cv = new ContentValues();
                switch (column) {
                    case 1:
                        cv.put("_wifi", cursor.getLong(0) + bytes);
                        break;
                    case 2:
                        cv.put("_mobile", cursor.getLong(1) + bytes);
                        break;
                    default:
                        throw new RuntimeException("Invalid column");
                }
                // Reuses the lookup's selection and arguments, so the update hits the rows read
                // above, keyed on hash and today.
                database.update("acc_usage", cv, selection, selectionArgs);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes rows whose _day is before the date AppUtils gives for thirty days back and returns
     * the count removed.
     */
    public final synchronized int purgeOld() {
        int thirty = AppUtils.getDateThirtyDaysAgo(30);
        String[] selectionArgs = {"" + thirty};
        return database.delete("acc_usage", "_day < ?", selectionArgs);
    }

    /**
     * Moves usage from hash old to renewed. When renewed already has rows, old's rows are deleted
     * rather than merged, so renewed keeps only its own rows and old's bytes are not added;
     * otherwise every old row is relabelled.
     */
    public final synchronized void reassignHash(int old, int renewed) {
        boolean hasRenewedRecords = false;
        Cursor c = null;
        try {
            String[] projection = {"_hash"};
            String selection = "_hash=?";
            String[] selectionArgs = {"" + renewed};
            c = database.query("acc_usage", projection, selection, selectionArgs,
                    null, null, null);
            if (c != null && c.getCount() > 0) {
                hasRenewedRecords = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (hasRenewedRecords) {
            String sql = "DELETE FROM acc_usage WHERE _hash=" + old + ";";
            database.execSQL(sql);

        } else {
            String sql = "UPDATE acc_usage SET _hash=" + renewed + " WHERE _hash=" + old + ";";
            database.execSQL(sql);
        }
    }

    public final synchronized void addWifi(int hash, long bytes) {
        addUsage(1, hash, bytes);
    }

    /**
     * Groups by _hash and sums each column, giving one InstalledAppInfo per hash with its Wi-Fi
     * and mobile totals over all stored days.
     */
    public final synchronized HashMap<Integer, InstalledAppInfo> getAllTotals() {
        final HashMap<Integer, InstalledAppInfo> answer = new HashMap<>();
        Cursor cursor = null;
        try {
            String[] columns = {
                    "_hash",
                    "sum(_wifi)",
                    "sum(_mobile)"
            };
            cursor = database.query("acc_usage", columns, /*selection*/ null, /*selectionArgs*/ null, "_hash", null, null);
            if (cursor != null || cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    InstalledAppInfo appInfo = new InstalledAppInfo();
                    appInfo.addWifiBytes(cursor.getLong(1));
                    appInfo.addMobileBytes(cursor.getLong(2));
                    answer.put(cursor.getInt(0), appInfo);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return answer;
    }

    /**
     * dateStart is inclusive and dateEnd exclusive. Rows are grouped into one list per hash in
     * query order; a hash with no rows in the range gets no key.
     */
    public final HashMap<Integer, List<DailyUsage>> getDailyUsage(int dateStart, int dateEnd) {
        final HashMap<Integer, List<DailyUsage>> answer = new HashMap<>();
        String columns = "_hash, _day, _wifi, _mobile";
        String selection = "_day>=? AND _day<?";
        String[] selectionArgs = {"" + dateStart, "" + dateEnd};
        Cursor c = null;
        try {
            c = database.query("acc_usage", columns.split(", "), selection,
                    selectionArgs, null, null, null);
            if (null != c && c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int hash = c.getInt(0);
                    DailyUsage usage = new DailyUsage(c.getInt(1), c.getLong(2), c.getLong(3));
                    if (!answer.containsKey(hash)) {
                        answer.put(hash, new ArrayList<DailyUsage>());
                    }
                    answer.get(hash).add(usage);
                    c.moveToNext();
                }
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return answer;
    }

    public final synchronized void addMobile(int hash, long bytes) {
        addUsage(2, hash, bytes);
    }

    /**
     * Sums both columns across all apps for today's date and returns the combined bytes.
     */
    public final synchronized long getTodayTotal() {
        String[] projection = {"sum(_wifi)", "sum(_mobile)"};
        String selection = "_day=?";
        String[] selectionArgs = {"" + AppUtils.getCurrentDateInt()};
        long ret = 0;
        Cursor c = null;
        try {
            c = database.query("acc_usage", projection, selection, selectionArgs,
                    null, null, null);
            if (null != c && c.getCount() > 0) {
                c.moveToFirst();
                ret += c.getLong(0);
                ret += c.getLong(1);
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Grouping by _day gives one row per recorded day; the sum of both columns over all days is
     * divided by that count with integer division. Example: days totalling 300 and 500 bytes give
     * 800 / 2 = 400. Days without a row are not counted, and an empty table gives 0.
     */
    public final synchronized long getAverageDaily() {
        long ret = 0;
        Cursor c = null;
        try {
            String columns = "_day, sum(_wifi), sum(_mobile)";
            c = database.query("acc_usage", columns.split(", "),
                    null, null,
                    "_day", null, null);
            if (null != c && c.getCount() > 0) {
                int day = 0;
                ret = 0;

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    day++;
                    ret += c.getLong(1);
                    ret += c.getLong(2);
                    c.moveToNext();
                }
                if (day > 0) {
                    ret /= day;
                }
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return ret;
    }

    // The names the appmanager and accelerator classes call.
    public final void addWifiBytes(int hash, long bytes) {
        addWifi(hash, bytes);
    }

    public final void addMobileBytes(int hash, long bytes) {
        addMobile(hash, bytes);
    }

    public final long getTodayUsed() {
        return getTodayTotal();
    }

    public final long getUsedFlow() {
        return getTodayTotal();
    }

    public final long getAverageUsed() {
        return getAverageDaily();
    }

    public final HashMap<Integer, InstalledAppInfo> getTrafficByUid() {
        return getAllTotals();
    }

    public final HashMap<Integer, InstalledAppInfo> getUidMap() {
        return getAllTotals();
    }

    public final void updateUid(int oldUid, int newUid) {
        reassignHash(oldUid, newUid);
    }

    /** Startup cleanup: usage older than thirty days is dropped. */
    public final void reset() {
        purgeOld();
    }
}
