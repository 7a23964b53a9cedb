/*
 * Holds one process-wide writable SQLite connection opened through DbHelper, so table creation or
 * upgrade runs when the first caller asks for the instance.
 */
package net.dorvodex.android.dorvodex.data.source.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.util.DorvodexLogger;

public class DbManager {
    private static volatile DbManager INSTANCE;

    private SQLiteDatabase mSQLiteDatabase;

    private DbManager(DbHelper helper) {
        mSQLiteDatabase = helper.getWritableDatabase();
        DorvodexLogger.debugAndSave("DB", "Database Version:", mSQLiteDatabase.getVersion());
    }

    public static DbManager getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            synchronized (DbManager.class) {
                if (INSTANCE == null) {
                    // The application context keeps the helper from holding on to a caller's
                    // Activity.
                    INSTANCE = new DbManager(new DbHelper(context.getApplicationContext()));
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Every caller receives the same connection object.
     */
    public synchronized SQLiteDatabase getDataBase() {
        return mSQLiteDatabase;
    }
}
