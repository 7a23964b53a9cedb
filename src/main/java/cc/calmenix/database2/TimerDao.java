/*
 * Tracks when periodic jobs last ran, with one timer_t row per key, and answers whether each is
 * due. Two formats share the _value column. _service, _channel, _force and _share hold a date
 * string written by resetTimer and parsed by isTimerExpired, while _ur, _op, _pt and _pkg hold
 * epoch milliseconds checked by isTimerElapsed, and _info holds 0 or 1. Every write is an UPDATE,
 * so a key works only if its row was already inserted, as ProvTable does for _pt.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.util.AppUtils;

import java.util.Date;

/**
 * 记录执行的时间的dao
 */
public final class TimerDao extends BaseDao {
    public TimerDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 把当前时间记录到数据库
     */
    private void touchTimer(String timerKey) {
        // Writes epoch milliseconds, the format isTimerElapsed reads; touchUr and touchPkg use it.
        ContentValues values = new ContentValues();
        values.put("_value", System.currentTimeMillis());
        String[] selectionArgs = new String[]{timerKey};
        database.update("timer_t", values, "_key=?", selectionArgs);
    }

    /**
     * 根据KEY判断是否到时间了
     * 数据库记录与当前时间差小于24小时，时间未到
     */
    private boolean isTimerExpired(String key, long valueShouldBe) {
        // A missing row counts as due. Otherwise the result is due once at least valueShouldBe ms
        // have passed since the parsed date: with 86400000, a time exactly 86400000 ms ago gives
        // true.
        boolean isDue;
        Cursor cursor = null;
        String[] columns = new String[]{"_value"};

        String[] selectionArgs = new String[]{key};
        cursor = database.query("timer_t", columns, "_key =?", selectionArgs, null, null, null, null);
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                String date_str = cursor.getString(0);
                Date date = AppUtils.parseDate(date_str);
                if ((new Date().getTime() - date.getTime()) < valueShouldBe) {
                    isDue = false;
                } else {
                    isDue = true;
                }
            } else {
                isDue = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isDue;
    }

    /**
     * 当前时间
     */
    private void resetTimer(String key) {
        // Stores the current time through AppUtils.formatDate, the string form isTimerExpired
        // parses back.
        ContentValues values = new ContentValues();
        values.put("_value", AppUtils.formatDate(new Date()));
        String[] selectionArgs = new String[]{key};
        database.update("timer_t", values, "_key=?", selectionArgs);
    }

    /**
     * 数据库保存的时间与当前时间差大于指定的时间，时间超时了
     */
    private boolean isTimerElapsed(String key, long valueShouldBe) {
        // Unlike isTimerExpired, a missing row counts as not due, and the comparison is strict: a
        // stored value of 0, a current time of 86400000 and a limit of 86400000 give false, and
        // one ms later gives true.
        boolean due_to_inform;
        Cursor cursor = null;
        String[] columns = new String[]{"_value"};
        String where_condition = "_key=?";
        String[] selectionArgs = new String[]{key};
        cursor = database.query("timer_t", columns, where_condition, selectionArgs, null, null, null, null);
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                long last_inform;
                last_inform = cursor.getLong(0);
                due_to_inform = ((System.currentTimeMillis() - last_inform) > valueShouldBe);
            } else {
                due_to_inform = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return due_to_inform;
    }

    /**
     * infoFlag
     */
    public final synchronized void setInfoFlag(boolean flag) {
        // Stored as 1 or 0; getInfoFlag treats any non-zero value as true.
        ContentValues values = new ContentValues();
        values.put("_value", flag ? 1 : 0);
        String[] selectionArgs = new String[]{"_info"};
        database.update("timer_t", values, "_key=?", selectionArgs);
    }


    /**
     * _service记录超过一天了，就返回true
     */
    public final synchronized boolean isServiceDue() {
        // 86400000 ms is 24 hours.
        return isTimerExpired("_service", 86400000);
    }

    /**
     * _ur记录距今超过指定的时间了，就返回true
     */
    public final synchronized boolean isUrDue(long urIntervalDefault) {
        return isTimerElapsed("_ur", urIntervalDefault);
    }

    /**
     * 检查channel记录是否超过24小时
     */
    public final synchronized boolean isChannelDue() {
        return isTimerExpired("_channel", 86400000);
    }

    public final synchronized boolean isOpDue(long opIntervalDefault) {
        return isTimerElapsed("_op", opIntervalDefault);
    }

    /**
     * Stores the caller's timestamp rather than the current time, so isOpDue measures from that
     * value.
     */
    public final synchronized void setOpTime(long latestUploadTimeStamp) {
        ContentValues values = new ContentValues();
        values.put("_value", latestUploadTimeStamp);
        String[] selectionArgs = new String[]{"_op"};
        database.update("timer_t", values, "_key=?", selectionArgs);
    }

    public final synchronized boolean isForceDue() {
        return isTimerExpired("_force", 86400000);
    }

    public final synchronized void touchUr() {
        touchTimer("_ur");
    }

    public final synchronized boolean isPtDue(long ptTimeThreshold) {
        return isTimerElapsed("_pt", ptTimeThreshold);
    }

    public final synchronized void setPtTime(long runtimeTimeStamp) {
        ContentValues values = new ContentValues();
        values.put("_value", runtimeTimeStamp);
        String[] selectionArgs = new String[]{"_pt"};
        database.update("timer_t", values, "_key=?", selectionArgs);
    }

    public final synchronized boolean isShareDue() {
        return isTimerExpired("_share", 86400000);
    }

    public final synchronized boolean isPkgDue() {
        return isTimerElapsed("_pkg", 86400000);
    }

    public final synchronized void touchPkg() {
        touchTimer("_pkg");
    }

    public final synchronized boolean getInfoFlag() {
        boolean infoFlag = false;
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"_value"};
            String[] selectionArgs = new String[]{"_info"};
            // The first row is read without checking the count, so the _info row must already
            // exist.
            cursor = database.query("timer_t", columns, "_key =?", selectionArgs, null,
                    null, null, null);
            cursor.moveToFirst();
            int isTimerInitialized = cursor.getInt(0);
            infoFlag = isTimerInitialized != 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoFlag;
    }

    public final synchronized void resetService() {
        resetTimer("_service");
    }

    public final synchronized void resetChannel() {
        resetTimer("_channel");
    }

    public final synchronized void resetForce() {
        resetTimer("_force");
    }

    public final synchronized void resetShare() {
        resetTimer("_share");
    }

    public final synchronized void clearChannel() {
        ContentValues values = new ContentValues();
        // Writes a placeholder in place of a real date; what isChannelDue then returns depends on
        // how AppUtils.parseDate handles it.
        values.put("_value", "0000-00-00");
        String[] selectionArgs = new String[]{"_channel"};
        database.update("timer_t", values, "_key=?", selectionArgs);
    }

    public final synchronized void clearService() {
        ContentValues values = new ContentValues();
        values.put("_value", "0000-00-00");
        String[] selectionArgs = new String[]{"_service"};
        database.update("timer_t", values, "_key=?", selectionArgs);
    }

    // The names the sync, pay, share and promotion tasks call.
    public final boolean isPolicySyncDue() {
        // These wrappers are not synchronized themselves; each one takes the lock in the method it
        // calls.
        return isPkgDue();
    }

    public final void markPolicySynced() {
        touchPkg();
    }

    /**
     * isIntervalElapsed checks _op, so it pairs with setLastReportTime and with no other key.
     */
    public final boolean isIntervalElapsed(long interval) {
        return isOpDue(interval);
    }

    public final void setLastReportTime(long time) {
        setOpTime(time);
    }

    /**
     * isExpired and updateTimestamp act on _channel in the date-string format.
     */
    public final boolean isExpired() {
        return isChannelDue();
    }

    public final void updateTimestamp() {
        resetChannel();
    }

    public final boolean shouldSyncShares() {
        return isShareDue();
    }

    public final void markSharesSynced() {
        resetShare();
    }

    /**
     * isPromotionCheckDue and setPromotionCheckTime work on _pt, which ProvTable seeds with 0, so
     * the first check is due.
     */
    public final boolean isPromotionCheckDue(long threshold) {
        return isPtDue(threshold);
    }

    public final void setPromotionCheckTime(long time) {
        setPtTime(time);
    }

    public final void resetTimers() {
        // These are two separately locked calls, so another thread can run between clearing
        // _channel and clearing _service.
        clearChannel();
        clearService();
    }

    public final void setActive(boolean active) {
        setInfoFlag(active);
    }
}
