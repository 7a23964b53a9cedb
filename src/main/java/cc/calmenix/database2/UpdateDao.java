/*
 * Stores update descriptions in _up as JSON text, keyed by version in _v. save inserts the JSON
 * from UpdateInfo.toJsonString, and load rebuilds the stored entry with the greatest _v.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.update.UpdateInfo;

import org.json.JSONException;

/**
 * 更新表_up相关，
 * 主要是一个json串数据。
 */
public final class UpdateDao extends BaseDao {

    public UpdateDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Deletes every stored entry, after which load returns null.
     */
    public final synchronized void clear() {
        database.execSQL("DELETE FROM _up;");
    }

    public final synchronized void save(UpdateInfo updateInfo) {
        ContentValues values = new ContentValues();
        values.put("_v", updateInfo.getVersion());
        values.put("_j", updateInfo.toJsonString());
        try {
            this.database.insert("_up", null, values);
        } catch (SQLiteConstraintException constraintException) {
            //ignore
        }
    }

    public final synchronized UpdateInfo load() {
        UpdateInfo updateInfo = null;
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"_j"};
            // _v is TEXT, so the order compares strings: '2.0' sorts above '1.5'.
            String sortOrder = "_v DESC";
            String limit = "1";
            cursor = this.database.query("_up", columns, null, null, null, null, sortOrder,
                    limit);
            if (cursor != null) {
                int recordNumber = cursor.getCount();
                if (recordNumber > 0) {
                    cursor.moveToFirst();
                    updateInfo = new UpdateInfo(cursor.getString(0));
                }
            }
        } catch (JSONException jsonException) {
            // JSON that UpdateInfo cannot parse is treated like an empty table, and the result is
            // null.
            updateInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return updateInfo;
    }

    public final UpdateInfo getUpdateInfo() {
        return load();
    }
}
