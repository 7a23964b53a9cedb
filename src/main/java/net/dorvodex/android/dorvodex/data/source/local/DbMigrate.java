/*
 * Copies accounts, per-app traffic rows and task states from an older SQLite file into the current
 * database. The constructor opens the old file and keeps the destination handle. Each migrate
 * method then queries one old calmenix_ table, rebuilds every row through a model object, and
 * inserts it into the matching np_ table. The three migrate methods share only the two database
 * handles and the context, so callers may run any of them in any order after construction. Nothing
 * here clears the destination first, so calling a method twice issues its inserts again.
 */
package net.dorvodex.android.dorvodex.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gdata.util.common.base.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.AppFlow;
import net.dorvodex.android.dorvodex.data.DeviceType;
import net.dorvodex.android.dorvodex.data.Task;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.SharePreFile;

/**
 * Migrate Database for update db version
 */

class DbMigrate {
    /**
     * Used only to write the login preference flag when a local account is copied.
     */
    private Context mContext;
    /**
     * Source of every migrate query; nothing in this class writes to it.
     */
    private SQLiteDatabase mOldDatabase; // read only
    /**
     * Destination for every insert; it is supplied by the caller and this class does not open or
     * close it.
     */
    private SQLiteDatabase mNewDatabase;

    /**
     * Migrate data from old database to latest database, such as flow,account
     *
     * @param context     the context of the calling app
     * @param oldDbFile   the old database file path
     * @param newDatabase the new database
     */
    DbMigrate(Context context, String oldDbFile, SQLiteDatabase newDatabase) {
        mContext = Preconditions.checkNotNull(context, "context is null");
        oldDbFile = Preconditions.checkNotNull(oldDbFile, "path is null");
        mNewDatabase = Preconditions.checkNotNull(newDatabase, "database is null");
        // The path has already passed the null check above; the flags combine read-only access
        // with CREATE_IF_NECESSARY.
        mOldDatabase = SQLiteDatabase.openDatabase(oldDbFile, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    /**
     * Copies each calmenix_user row into np_user under the same column names. The type is stored as
     * its DeviceType ordinal.
     */
    void migrateAccount() {
        String table_user = "calmenix_user";
        String[] columns = new String[]{
                "gear_id",
                "reg_id",
                "name",
                "is_bind",
                "flow",
                "nb",
                "friends",
                "is_manager",
                "is_local",
                "type",
                "alias",
                "end_date",
                "date_flow",
        };

        // get oldDb info but store into new db file
        Cursor cursor = mOldDatabase.query(table_user, columns, null, null, null, null, null, null);
        // An empty or missing result skips the loop entirely, but the cursor is still closed
        // below.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // The row passes through an Account so that flags and the device type are decoded
                // once and then re-encoded in the form np_user expects.
                Account account = cursorToAccount(cursor);
                ContentValues values = new ContentValues();

                values.put("gear_id", account.getGearId());
                values.put("reg_id", account.getRegId());
                values.put("name", account.getName());
                values.put("is_bind", account.isBind());
                values.put("flow", account.getFlow());
                values.put("nb", account.getNb());
                values.put("friends", account.getFriends());
                values.put("is_manager", account.isManager());
                values.put("is_local", account.isLocal());
                // The enum is written back as its ordinal, which is the same encoding
                // cursorToAccount reads, so a known type keeps its number.
                values.put("type", account.getType().ordinal());
                values.put("alias", account.getAlias());
                values.put("end_date", account.getEndDate());
                values.put("date_flow", account.getDateFlow());

                // insert returns -1 on failure. Only a row that was actually stored and is marked
                // local sets the preference flag, so a failed insert leaves the flag untouched.
                if (mNewDatabase.insert("np_user", null, values) != -1L
                        && account.isLocal()) {
                    SharePreFile.putBoolean(mContext, "from_login_in", true);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads the current cursor row into an Account. Integer flag columns become booleans, where
     * any non-zero value counts as true.
     */
    private Account cursorToAccount(Cursor cursor) {
        Account account = new Account();
        account.setGearId(cursor.getString(cursor.getColumnIndex("gear_id")));
        account.setRegId(cursor.getString(cursor.getColumnIndex("reg_id")));
        account.setName(cursor.getString(cursor.getColumnIndex("name")));
        account.setBind(cursor.getInt(cursor.getColumnIndex("is_bind")) != 0);
        account.setFlow(cursor.getLong(cursor.getColumnIndex("flow")));
        account.setNb(cursor.getLong(cursor.getColumnIndex("nb")));
        account.setFriends(cursor.getInt(cursor.getColumnIndex("friends")));
        account.setManager(cursor.getInt(cursor.getColumnIndex("is_manager")) != 0);
        account.setLocal(cursor.getInt(cursor.getColumnIndex("is_local")) != 0);

        // Maps the stored integer to the DeviceType with the same ordinal. A value that matches no
        // ordinal, such as -1, ends up as DeviceType.Other through the fallback below.
        DeviceType deviceType = null;
        DeviceType[] deviceTypes = DeviceType.values();
        for (DeviceType t : deviceTypes) {
            if (cursor.getInt(cursor.getColumnIndex("type")) == t.ordinal()) {
                deviceType = t;
                break;
            }
        }
        if (deviceType == null) {
            deviceType = DeviceType.Other;
        }
        account.setType(deviceType);
        account.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
        account.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
        account.setDateFlow(cursor.getLong(cursor.getColumnIndex("date_flow")));
        return account;
    }

    /**
     * Copies per-app flow rows from calmenix_appflow into np_appflow, but only those dated fewer
     * than 30 days before today.
     */
    void migrateFlow() {
        String table_appflow = "calmenix_appflow";

        String[] columns = new String[]{
                "package_name",
                "date",
                "cellular",
                "wifi",
        };

        // get oldDb info but store into new db file
        Cursor cursor = mOldDatabase.query(table_appflow, columns, null, null, null, null, null, null);
        // Rows are copied one at a time, and each one is checked against today's date before it is
        // inserted.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                AppFlow appFlow = new AppFlow();
                appFlow.setPackageName(cursor.getString(cursor.getColumnIndex(
                        "package_name")));
                appFlow.setDate(cursor.getInt(cursor.getColumnIndex(
                        "date")));
                appFlow.setCellular(cursor.getLong(cursor.getColumnIndex(
                        "cellular")));
                appFlow.setWifi(cursor.getLong(cursor.getColumnIndex(
                        "wifi")));

                ContentValues values = new ContentValues();
                values.put("package_name", appFlow.getPackageName());
                // The date is written back in the same integer form it was read in, and that form
                // is also what the age check below parses.
                values.put("date", appFlow.getDateInt());
                values.put("wifi", appFlow.getWifi());
                values.put("cellular", appFlow.getCellular());

                Date currentTime = new Date();
                // Formats today as yyyyMMdd, the same digit layout as the stored date, so both
                // strings can be handed to daysBetween.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
                        Locale.CHINA);
                String currentTimeStr = formatter.format(currentTime);
                String oldDateStr = String.valueOf(appFlow.getDateInt());

                try {
                    // Only rows whose day gap is under 30 are kept: a row 29 days old is copied,
                    // while one 30 days old is dropped.
                    if (DorvodexUtil.daysBetween(oldDateStr, currentTimeStr) < 30) {
                        mNewDatabase.insert("np_appflow", null, values);
                    }
                } catch (ParseException e) {
                    // A date that cannot be parsed is logged and its row is skipped, and the loop
                    // continues with the next row.
                    DorvodexLogger.debugAndSave(e.getMessage());
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Copies every calmenix_task row into np_task without filtering. The flag columns are renamed
     * on the way: is_conducted becomes conducted and is_completed becomes completed.
     */
    void migrateTaskInfo() {
        String table_task = "calmenix_task";
        String task_is_conducted = "is_conducted";
        String task_is_completed = "is_completed";
        String[] columns = new String[]{
                "task_id",
                task_is_conducted,
                task_is_completed
        };
        // get oldDb task info but store into new db file
        Cursor cursor = mOldDatabase.query(table_task, columns, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Task task = new Task();
                task.setTaskId(cursor.getInt(cursor.getColumnIndex("task_id")));
                // A non-zero is_conducted marks the task as begun, which is then stored under the
                // conducted column.
                task.setBegan(cursor.getInt(cursor.getColumnIndex(task_is_conducted)) != 0);
                task.setCompleted(cursor.getInt(cursor.getColumnIndex(task_is_completed)) != 0);

                ContentValues values = new ContentValues();
                values.put("task_id", task.getTaskId());
                values.put("conducted", task.isBegan());
                values.put("completed", task.isCompleted());

                mNewDatabase.insert("np_task", null, values);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }
}
