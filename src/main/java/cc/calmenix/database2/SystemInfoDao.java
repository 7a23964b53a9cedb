/*
 * Reads and writes single string values in the systeminfo key-value table. Lookups return an empty
 * string, or 0 for the uid, when the key has no row. updateSystemValue changes only rows that
 * already exist and never adds one, while saveAccount inserts the acc, pass and uid rows.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cc.calmenix.util.DebugLog;

/**
 * 系统信息表systeminfo相关操作
 */
public final class SystemInfoDao extends BaseDao {
    public SystemInfoDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * 更新systeminfo表
     */
    private synchronized void updateSystemValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Empty key!");
        }

        ContentValues values = new ContentValues();
        values.put("systemvalue", value);
        String[] whereArgs = {key};
        // For a key with no row this updates nothing and reports no error.
        this.database.update("systeminfo", values, "systemkey=?", whereArgs);
    }

    /**
     * 根据key，查询systeminfo表得到数据
     */
    private synchronized String querySystemValue(String key) {
        Cursor aCursor = null;
        // Returned unchanged when the key has no row, so a caller cannot tell a missing key from a
        // stored empty string.
        String value = "";
        try {
            aCursor = this.database.query("systeminfo", new String[]{"systemvalue"},
                    "systemkey=?", new String[]{key}, null, null,
                    null, "1");
            if (aCursor != null) {
                new StringBuilder("Rows:").append(aCursor.getCount());
                DebugLog.logDebug();
                if (aCursor.getCount() > 0) {
                    aCursor.moveToFirst();
                    value = aCursor.getString(0);
                }
            }
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
        }

        return value;
    }

    /**
     * getInt converts the stored text, so a value written by saveAccount such as '42' comes back
     * as 42.
     */
    public final synchronized Integer getUid() {
        Integer uid = 0;
        Cursor cursor = null;
        try {
            cursor = this.database.query("systeminfo", new String[]{"systemvalue"}, "systemkey=?",
                    new String[]{"uid"}, null, null, null,
                    "1");
            if (cursor != null) {
                new StringBuilder("Rows:").append(cursor.getCount());
                DebugLog.logDebug();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    uid = Integer.valueOf(cursor.getInt(0));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uid;
    }

    public final void saveCredentials(String account) {
        updateSystemValue("m", account);
    }

    /**
     * The INSERTs need the acc, pass and uid rows to be absent: systemkey is the primary key, so
     * when one already exists its INSERT throws, the exception is caught and false is returned.
     * The password is also written to the m row and the username to the s row, but only where
     * those rows exist. String.valueOf turns a null argument into the text null.
     */
    public final synchronized boolean saveAccount(String username, String password, int uid) {
        boolean success = false;
        try {
            String account_insert_strings = "INSERT INTO systeminfo(systemkey,systemvalue) VALUES('acc',?);";
            database.execSQL(account_insert_strings, new Object[]{String.valueOf(username)});
            account_insert_strings = "INSERT INTO systeminfo(systemkey,systemvalue) VALUES('pass',?);";
            database.execSQL(account_insert_strings, new Object[]{String.valueOf(password)});
            saveCredentials(password);
            updateSystemValue("s", username);
            // uid is an int, so concatenating it into the SQL yields only digits and an optional
            // minus sign.
            account_insert_strings = "INSERT INTO systeminfo(systemkey,systemvalue) VALUES('uid','" + uid + "');";
            database.execSQL(account_insert_strings);
            success = true;
        } catch (Exception ex) {

        }
        return success;
    }

    /**
     * 取得account
     */
    public final String getAccount() {
        return querySystemValue("acc");
    }

    public final String getPass() {
        return querySystemValue("pass");
    }

    public final String getMobile() {
        return querySystemValue("m");

    }

    public final String getSession() {
        return querySystemValue("s");

    }

    // The names the account and pay tasks call for the server's key.
    public final void setKey(String key) {
        saveCredentials(key);
    }

    public final void save(String key) {
        saveCredentials(key);
    }
}
