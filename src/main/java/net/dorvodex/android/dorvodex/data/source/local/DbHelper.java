/*
 * Builds and upgrades the local SQLite schema that the data sources use, and on first creation
 * imports data from a legacy database file. onCreate creates each table inside one transaction and
 * then runs the import, so the import writes into tables that already exist. onUpgrade chains
 * version steps through a switch on the old version: versions 14 and 15 run each remaining step up
 * to 16, and any other old version runs none. Downgrades are only logged.
 */
package net.dorvodex.android.dorvodex.data.source.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gdata.util.common.base.Preconditions;

import java.io.File;

import net.dorvodex.android.dorvodex.data.source.local.upgrade.Upgrade14To15;
import net.dorvodex.android.dorvodex.data.source.local.upgrade.Upgrade15To16;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

/**
 * Creates and upgrades dorvodex.db. A fresh install builds the version-16 schema directly in
 * onCreate; existing databases reach it through onUpgrade.
 */
class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and a new step
     * needs its own case there because unlisted versions run no step.
     */
    private static final int    DATABASE_VERSION = 16;
    private static final String DATABASE_NAME = "dorvodex.db";
    private static final String COMMA_SEP = ",";
    /**
     * SQLite has no boolean type, so flags are stored as INTEGER 1 or 0. Each type string starts
     * with a space so it can follow a column name directly.
     */
    private static final String TYPE_BOOLEAN = " INTEGER";
    private static final String TYPE_INTEGER = " INTEGER";
    private static final String TYPE_TEXT = " TEXT";
    private static final String TAG = "DBHelper";

    /**
     * Kept for migrateOldDb, which uses it to delete the legacy database file after an import.
     */
    private Context mContext;

    DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = Preconditions.checkNotNull(context, "context is null");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If creating any table throws, the transaction ends without being marked successful, and
        // all tables created so far are rolled back.
        db.beginTransaction();
        try {
            createTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DorvodexLogger.debugAndSave("DB", "Database Upgrade from", oldVersion, "to", newVersion);
        // For version 14 both steps run in ascending order, so the database passes through 15
        // before reaching 16. Any other old version, including one below 14, gets no changes.
        switch (oldVersion) {
            case 14: {
                Upgrade14To15.upgrade(db);
                Upgrade15To16.upgrade(db);
                break;
            }
            case 15: {
                Upgrade15To16.upgrade(db);
                break;
            }
            default:
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default exception on a downgrade, so opening
        // a database from a newer schema does not fail and its tables are left untouched.
        DorvodexLogger.debugAndSave("DB", "Database Downgrade from", oldVersion, "to", newVersion);
    }

    private void createTables(SQLiteDatabase db) {

        Log.d(TAG, "createTables: Starting");
        DorvodexLogger.debugNoSave(TAG + " createTables: Starting");

        // No table references another, so their order is free, but all of them must exist before
        // migrateOldDb writes into them.
        createTableUser(db);
        createTableAppInfo(db);
        createTableCache(db);
        createTableTask(db);
        createTableSettings(db);
        createTableAppFlow(db);
        createTableReportFlow(db);
        createTableSplashInfo(db);
        createTableNotify(db);

        // Runs inside onCreate's transaction, and because its errors are caught inside it, a
        // failed import still lets the new tables commit.
        migrateOldDb(mContext, db);

        Log.d(TAG, "createTables: Finished");
        DorvodexLogger.debugNoSave(TAG + " createTables: Finished");
    }

    private void createTableNotify(SQLiteDatabase db) {
        // Every table here uses a TEXT _id primary key, and IF NOT EXISTS makes each statement a
        // no-op when the table is already present.
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + "notify_list"
                + " (" + "_id"
                + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP
                + "type" + TYPE_INTEGER + COMMA_SEP
                + "title" + TYPE_TEXT + COMMA_SEP
                + "desc" + TYPE_TEXT + COMMA_SEP
                + "notify_jump" + TYPE_TEXT + COMMA_SEP
                + "img_url" + TYPE_TEXT + COMMA_SEP
                + "c_time" + TYPE_INTEGER + COMMA_SEP
                + "link" + TYPE_TEXT
                + " )";

        db.execSQL(sql);
    }

    private void createTableUser(SQLiteDatabase db) {
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + "np_user"
                + " (" + "_id"
                + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP
                + "gear_id" + TYPE_TEXT + COMMA_SEP
                + "reg_id" + TYPE_TEXT + COMMA_SEP
                + "name" + TYPE_TEXT + COMMA_SEP
                + "is_bind" + TYPE_BOOLEAN + COMMA_SEP
                + "flow" + TYPE_INTEGER + COMMA_SEP
                + "nb" + TYPE_INTEGER + COMMA_SEP
                + "friends" + TYPE_INTEGER + COMMA_SEP
                + "is_manager" + TYPE_BOOLEAN + COMMA_SEP
                + "is_local" + TYPE_BOOLEAN + COMMA_SEP
                + "type" + TYPE_INTEGER + COMMA_SEP
                + "alias" + TYPE_TEXT + COMMA_SEP
                + "end_date" + TYPE_TEXT + COMMA_SEP
                + "date_flow" + TYPE_INTEGER
                + " )";
        db.execSQL(sql);
    }

    private void createTableCache(SQLiteDatabase db) {
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + "np_cache"
                + " (" + "_id"
                + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP
                + "key" + TYPE_TEXT + COMMA_SEP
                + "value" + TYPE_TEXT + COMMA_SEP
                + "updated" + TYPE_INTEGER + COMMA_SEP
                + "expires" + TYPE_INTEGER
                + " )";
        db.execSQL(sql);
    }

    private void createTableSettings(SQLiteDatabase db) {
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + "np_settings"
                + " (" + "_id"
                + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP
                + "key" + TYPE_TEXT + COMMA_SEP
                + "value" + TYPE_TEXT
                + " )";
        db.execSQL(sql);
    }

    private void createTableTask(SQLiteDatabase db) {
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + "np_task"
                + " (" + "_id"
                + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP
                + "task_id" + TYPE_TEXT + COMMA_SEP
                + "completed" + TYPE_INTEGER + COMMA_SEP
                + "conducted" + TYPE_INTEGER
                + " )";
        db.execSQL(sql);
    }

    private void createTableAppInfo(SQLiteDatabase db) {
        // These column names must match the ones AppLocalDataSource reads and writes for np_app,
        // since no mapping layer sits between them.
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + "np_app"
                + " (" + "_id"
                + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP
                + "package_name" + TYPE_TEXT + COMMA_SEP
                + "app_name" + TYPE_TEXT + COMMA_SEP
                + "app_uid" + TYPE_INTEGER + COMMA_SEP
                + "is_boost" + TYPE_BOOLEAN + COMMA_SEP
                + "is_advice" + TYPE_BOOLEAN + COMMA_SEP
                + "is_on_black_list" + TYPE_BOOLEAN
                + " )";

        db.execSQL(sql);
    }

    private void createTableAppFlow(SQLiteDatabase db) {
        // np_appflow and np_reportflow share an identical layout, with date holding the day as an
        // integer, so AppLocalDataSource reads both with the same column handling.
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + "np_appflow"
                + " (" + "_id"
                + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP
                + "package_name" + TYPE_TEXT + COMMA_SEP
                + "date" + TYPE_INTEGER + COMMA_SEP
                + "cellular" + TYPE_INTEGER + COMMA_SEP
                + "wifi" + TYPE_INTEGER
                + " )";
        db.execSQL(sql);
    }

    private void createTableReportFlow(SQLiteDatabase db) {
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + "np_reportflow"
                + " (" + "_id"
                + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP
                + "package_name" + TYPE_TEXT + COMMA_SEP
                + "date" + TYPE_INTEGER + COMMA_SEP
                + "cellular" + TYPE_INTEGER + COMMA_SEP
                + "wifi" + TYPE_INTEGER
                + " )";
        db.execSQL(sql);
    }

    private void createTableSplashInfo(SQLiteDatabase db) {
        final String sql = "CREATE TABLE IF NOT EXISTS "
                + "splash_info"
                + " (" + "_id"
                + TYPE_TEXT + " PRIMARY KEY" + COMMA_SEP
                + "project_id" + TYPE_INTEGER + COMMA_SEP
                + "article_url" + TYPE_TEXT + COMMA_SEP
                + "show_time" + TYPE_INTEGER + COMMA_SEP
                + "show_num" + TYPE_INTEGER + COMMA_SEP
                + "version" + TYPE_TEXT + COMMA_SEP
                + "is_pass" + TYPE_INTEGER + COMMA_SEP
                + "goto_url" + TYPE_TEXT
                + " )";
        db.execSQL(sql);
    }

    /**
     * Imports data from an older firewall.db kept in a calmenix_sqlite folder under the app's
     * database directory. If the folder or the file is missing, nothing happens.
     */
    private void migrateOldDb(@NonNull Context context, @NonNull SQLiteDatabase database) {
        final String oldDatabaseName = "firewall.db";
        final String DB_FOLDER = "calmenix_sqlite";

        // getDatabasePath resolves the folder name under the app's database directory, where the
        // legacy folder is looked for.
        String dbPath = context.getDatabasePath(DB_FOLDER).getPath();

        File dbDir = new File(dbPath);
        if (dbDir.exists() && dbDir.isDirectory()) {
            String path = dbDir.getAbsolutePath() + File.separator + oldDatabaseName;
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                // Set only after all three imports finish, so a failure in any of them keeps the
                // old file in place.
                boolean migrated = false;
                try {

                    // Account, task and flow data are imported in that order from the file at path
                    // into the new database.
                    DbMigrate migrate = new DbMigrate(context, path, database);
                    migrate.migrateAccount();
                    migrate.migrateTaskInfo();
                    migrate.migrateFlow();
                    migrated = true;
                } catch (Exception e) {
                    DorvodexLogger.debugAndSave("migrate", "migrate error:", e.getMessage());
                }

                //delete old database
                if (migrated && file.exists() && file.isFile()) {
                    mContext.deleteDatabase(path);
                }
            }
        }
    }

}
