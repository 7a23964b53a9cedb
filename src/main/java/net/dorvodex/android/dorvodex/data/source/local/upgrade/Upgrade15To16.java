/*
 * Performs the schema step from version 15 to 16 by creating the splash_info and notify_list
 * tables. upgrade builds a throwaway instance and runs the two CREATE statements, splash first,
 * though neither depends on the other. The nested entry classes keep private copies of the table
 * and column names, holding the same values as SplashPersistenceContract and
 * NotifyCenterPersistenceContract. As a result, later edits to those contracts do not change what
 * this step creates.
 */
package net.dorvodex.android.dorvodex.data.source.local.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Upgrade database from ver. 15 to 16
 */
public class Upgrade15To16 {
    /**
     * Each type fragment begins with a space so it can follow a column name directly, giving for
     * example "type INTEGER".
     */
    private static final String TYPE_TEXT = " TEXT";
    private static final String TYPE_INTEGER = " INTEGER";
    private static final String COMMA_SEP = ",";

    public static void upgrade(SQLiteDatabase database) {
        Upgrade15To16 upgrade = new Upgrade15To16();
        upgrade.createTableSplashInfo(database);
        upgrade.createTableNotifyUmeng(database);
    }

    private void createTableNotifyUmeng(SQLiteDatabase database) {
        // IF NOT EXISTS makes the statement do nothing when notify_list already exists, so running
        // the step again does not fail. _ID resolves to BaseColumns' "_id", which is declared here
        // as a TEXT primary key.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + NotifyEntry.TABLE_NAME + " (" +
                NotifyEntry._ID + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP +
                NotifyEntry.COLUMN_NAME_TYPE + TYPE_INTEGER + COMMA_SEP +
                NotifyEntry.COLUMN_NAME_TITLE + TYPE_TEXT + COMMA_SEP +
                NotifyEntry.COLUMN_NAME_DESC + TYPE_TEXT + COMMA_SEP +
                NotifyEntry.COLUMN_NAME_NOTIFY_JUMP + TYPE_TEXT + COMMA_SEP +
                NotifyEntry.COLUMN_NAME_IMG_URL + TYPE_TEXT + COMMA_SEP +
                NotifyEntry.COLUMN_NAME_TIME + TYPE_INTEGER + COMMA_SEP +
                NotifyEntry.COLUMN_NAME_LINK + TYPE_TEXT + " )");
    }

    private void createTableSplashInfo(SQLiteDatabase database) {
        // Concatenation yields "CREATE TABLE IF NOT EXISTS splash_info (_id TEXT PRIMARY
        // KEY,project_id INTEGER,article_url TEXT,...,goto_url TEXT )". If a COMMA_SEP were
        // dropped between two fragments, two column definitions would merge and execSQL would
        // throw.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + SplashEntry.TABLE_NAME + " (" +
                SplashEntry._ID + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP +
                SplashEntry.COLUMN_NAME_SPLASH_PROJECT_ID + TYPE_INTEGER + COMMA_SEP +
                SplashEntry.COLUMN_NAME_SPLASH_DOWN_URL + TYPE_TEXT + COMMA_SEP +
                SplashEntry.COLUMN_NAME_SPLASH_SHOW_TIME + TYPE_INTEGER + COMMA_SEP +
                SplashEntry.COLUMN_NAME_SPLASH_SHOW_NUM + TYPE_INTEGER + COMMA_SEP +
                SplashEntry.COLUMN_NAME_SPLASH_VERSION + TYPE_TEXT + COMMA_SEP +
                SplashEntry.COLUMN_NAME_SPLASH_IS_PASS + TYPE_INTEGER + COMMA_SEP +
                SplashEntry.COLUMN_NAME_SPLASH_GO_TO_URL + TYPE_TEXT + " )");

    }

    private static abstract class NotifyEntry implements BaseColumns {
        private static final String TABLE_NAME = "notify_list";

        private static final String COLUMN_NAME_TYPE = "type";
        private static final String COLUMN_NAME_TITLE = "title";
        private static final String COLUMN_NAME_DESC = "desc";
        private static final String COLUMN_NAME_NOTIFY_JUMP = "notify_jump";
        private static final String COLUMN_NAME_IMG_URL = "img_url";
        private static final String COLUMN_NAME_TIME = "c_time";
        private static final String COLUMN_NAME_LINK = "link";
    }

    private static abstract class SplashEntry implements BaseColumns {
        public static final String TABLE_NAME = "splash_info";

        private static final String COLUMN_NAME_SPLASH_PROJECT_ID = "project_id";
        private static final String COLUMN_NAME_SPLASH_DOWN_URL = "article_url";
        private static final String COLUMN_NAME_SPLASH_SHOW_TIME = "show_time";
        private static final String COLUMN_NAME_SPLASH_SHOW_NUM = "show_num";
        private static final String COLUMN_NAME_SPLASH_VERSION = "version";
        private static final String COLUMN_NAME_SPLASH_IS_PASS = "is_pass";
        private static final String COLUMN_NAME_SPLASH_GO_TO_URL = "goto_url";
    }
}
