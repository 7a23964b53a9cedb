/*
 * Keeps a log of start and end times in t_analy, with _s the start, _e the end, _t a type and _n a
 * state flag, and every public method works on rows with _t 1. insertStart opens a row with _n 1,
 * finishRecord closes the newest open row with _n 2, updateFlag moves rows between states, and
 * listRecords returns the rows in state 3.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.sync.TimeRange;
import cc.calmenix.system.DayClock;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * t_analy对应的dao，记录表相关操作
 */
public final class AnalyDao extends BaseDao {

    public AnalyDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 删除指定type中超过40条的数据
     */
    private void trimRecords(int type) {
        // Rows of the type are walked oldest _s first. When there are more than 40, each step
        // deletes every row with that start and stops once the count falls below 40. Example: 45
        // rows with distinct starts lose six, leaving 39, so the insert that follows brings the
        // type to 40; exactly 40 rows are left alone.
        Cursor cursor = null;
        String[] columns = new String[]{"_s"};
        String[] selectionArgs = new String[]{"" + type};
        try {
            cursor = database.query("t_analy", columns, "_t=?", selectionArgs, null, null, "_s ASC");
            if (cursor != null) {
                int record_count = cursor.getCount();
                if (record_count > 40) {
                    cursor.moveToFirst();
                    while ((!cursor.isAfterLast()) && (record_count >= 40)) {
                        String[] args = new String[]{"" + cursor.getLong(0), "" + type};
                        int number = database.delete("t_analy", "_s=? AND _t=?", args);
                        new StringBuilder("Delete ").append(number).append(" records with type ").append(type);
                        DebugLog.logVerbose();
                        record_count = record_count - number;
                        cursor.moveToNext();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除指定type中flag小于2的数据
     */
    private void deleteByType(int type, int flag) {
        // Removes rows of the type whose _n is below 2, which includes rows still open with _n 1.
        String[] selectionArgs = new String[]{"" + type, "2"};
        database.delete("t_analy", "_t=? AND _n<?", selectionArgs);
    }

    /**
     * Reads up to 40 rows with _t 1 and _n 3, newest start first, and inserts each at index 0 so
     * the list comes out oldest first: starts 30, 20, 10 from the cursor give [10, 20, 30]. With
     * no match the list is empty.
     */
    public final synchronized List<TimeRange> listRecords(int type, int flag) {
        List<TimeRange> records = new ArrayList<TimeRange>();
        String[] columns = new String[]{"_s", "_e"};
        String[] selectionArgs = new String[]{"1", "3"};
        Cursor cursor = null;
        try {
            String limit = "40";
            cursor = database.query("t_analy", columns, "_t=? AND _n=?", selectionArgs, null, null,
                    "_s DESC", limit);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    records.add(0, new TimeRange(cursor.getLong(0), cursor.getLong(1)));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * 删除类型为1的过期记录
     */
    public final synchronized void deleteExpired() {
        // Deletes type 1 rows whose start is before the cutoff from
        // DayClock.getMonthWindowStart(30).
        String[] selectionArgs = new String[]{"" + DayClock.getMonthWindowStart(30), "1"};
        database.delete("t_analy", "_s<? AND _t=?", selectionArgs);
    }

    /**
     * 删除类型为1、flag为3的记录
     */
    public final synchronized void deleteByTypeAndFlag(int type) {
        String[] selectionArgs = new String[]{"1", "3"};

        database.delete("t_analy", "_t=? AND _n=?", selectionArgs);
    }

    /**
     * flag列的值改为指定的
     */
    public final synchronized void updateFlag(int type, int old_flag, int new_flag) {
        // Moves type 1 rows from old_flag to new_flag; for example, 2 to 3 turns closed rows into
        // ones listRecords returns.
        String selection = "_t=? AND _n=?";
        String[] selectionArgs = new String[]{"1", "" + old_flag};
        ContentValues values = new ContentValues();
        values.put("_n", Integer.valueOf(new_flag));
        database.update("t_analy", values, selection, selectionArgs);
    }

    public final synchronized void insertStart(long start) {
        // Removing unfinished rows first leaves the new row as the only type 1 row with _n 1 once
        // the insert succeeds.
        deleteByType(1, 2);
        trimRecords(1);

        ContentValues values = new ContentValues();
        values.put("_s", Long.valueOf(start));
        values.put("_t", Integer.valueOf(1));
        values.put("_n", Integer.valueOf(1));

        try {
            database.insert("t_analy", null, values);
        } catch (SQLiteConstraintException ignored) {
            // ignored
        }
    }

    /**
     * Closes only the newest type 1 row still open, matched by its start. Afterwards any other
     * open rows are deleted, even when none was found to close. Example: open starts 100 and 200
     * leave 200 closed with the end time and 100 removed.
     */
    public final synchronized void finishRecord(long end) {
        String[] columns = new String[]{"_s"};
        String[] selectionArgs = new String[]{"1", "1"};
        Cursor cursor = null;
        try {
            cursor = database.query("t_analy", columns, "_t=? AND _n=?", selectionArgs, null, null,
                    "_s DESC", "1");
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                ContentValues values = new ContentValues();
                values.put("_e", Long.valueOf(end));
                values.put("_n", Integer.valueOf(2));
                String whereClause = "_s=? AND _t=? AND _n=?";
                String[] whereArgs = new String[]{"" + cursor.getLong(0), "1", "1"};
                database.update("t_analy", values, whereClause, whereArgs);
            }

            deleteByType(1, 2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // The names ConnectionService calls.
    public final void recordStart(long start) {
        insertStart(start);
    }

    public final void recordStop(long end) {
        finishRecord(end);
    }
}
