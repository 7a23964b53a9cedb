/*
 * Opens the app's SQLite file and brings its schema up to VERSION before any store uses it. The
 * constructor opens the file itself and reads its stored user_version. Inside one transaction it
 * then runs onCreate for a new file (version 0) or onUpgrade for an older one, and stamps the new
 * version. getDatabase hands out that connection. onCreate runs the same schema steps as an
 * upgrade from version 1, in the same order, so a new file and an upgraded one end with the same
 * tables.
 */
package cc.calmenix.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.calmenix.database2.ActivityMigration;
import cc.calmenix.database2.AppUidMigration;
import cc.calmenix.database2.InitialSchema;
import cc.calmenix.database2.IpTableMigration;
import cc.calmenix.database2.ProvTable;
import cc.calmenix.database2.SchemaMigration;
import cc.calmenix.database2.SchemaPlaceholder;
import cc.calmenix.database2.SchemaPlaceholderB;
import cc.calmenix.database2.ServiceTypeMigration;
import cc.calmenix.util.DebugLog;

import java.io.File;

public final class FirewallDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this needs a matching new case at the end of onUpgrade and the same step at the end
     * of onCreate; otherwise new files and upgraded files will differ.
     */
    private static final int VERSION = 9;
    private static final String DATABASE_NAME = "firewall.db";
    private SQLiteDatabase database;

    public FirewallDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        // The name is used as a directory under the app's databases folder, and firewall.db lives
        // inside it, so the path differs from the one SQLiteOpenHelper would use for
        // DATABASE_NAME.
        String filePath = context.getDatabasePath("calmenix_sqlite").getPath();
        new StringBuilder("Dir:").append(filePath);
        DebugLog.logDebug();
        File dbPath = new File(filePath);
        if (!dbPath.exists() || !dbPath.isDirectory()) {// 如果找不到文件目录，创建对应目录
            dbPath.mkdirs();
        }

        File file = new File(dbPath + File.separator + DATABASE_NAME);
        new StringBuilder("DB Path:").append(filePath).append(File.separator).append(DATABASE_NAME);
        DebugLog.logDebug();

        // 0x10000000 is SQLiteDatabase.CREATE_IF_NECESSARY, so a missing file is created empty
        // with user_version 0, which selects onCreate below.
        database = SQLiteDatabase.openDatabase(filePath + File.separator + DATABASE_NAME, null, 0x10000000);
        if (database != null) {
            int version = database.getVersion();
            new StringBuilder("Current Version:" + VERSION + ", DB Version:").append(version);
            DebugLog.logDebug();
            // Only a mismatch does any work, so opening a file already at VERSION runs no schema
            // step.
            if (version != VERSION) {
                database.beginTransaction();
                try {
                    // database is created or upgrade
                    if (version == 0) {
                        onCreate(database);
                    } else {
                        // A stored version above VERSION also reaches onUpgrade; no case matches
                        // it, so nothing runs and the version is then set to VERSION.
                        onUpgrade(database, version, VERSION);
                    }
                    database.setVersion(VERSION);
                    database.setTransactionSuccessful();
                } catch (SQLException e) {
                    DebugLog.logError();
                } finally {
                    database.endTransaction();
                }
            }
        } else {
            DebugLog.logDebug();
        }
    }

    public final SQLiteDatabase getDatabase() {
        return this.database;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Statements go to the database field rather than db; from the constructor both are the
        // same connection. Order matters: ProvTable.create at the end writes rows into timer_t and
        // runtime, so those tables must exist by then.
        DebugLog.logEnter();

        // 建表及索引
        new SchemaPlaceholder();
        DebugLog.logStep();
        database.execSQL("CREATE TABLE IF NOT EXISTS appinfo(appid TEXT NOT NULL,appname TEXT NOT NULL,appidhash INTEGER NOT NULL DEFAULT '0',appuid INTEGER NOT NULL DEFAULT '0',appnettype INTEGER NOT NULL DEFAULT '1',PRIMARY KEY(appid));");
        database.execSQL("CREATE TABLE IF NOT EXISTS appnetinfo(_appuid INTEGER NOT NULL DEFAULT '0',dayint INTEGER NOT NULL DEFAULT '0',wifiinterceptcount INTEGER NOT NULL DEFAULT '0',_3ginterceptcount INTEGER NOT NULL DEFAULT '0',wifiuseflow INTEGER NOT NULL DEFAULT '0',_3guseflow INTEGER NOT NULL DEFAULT '0',PRIMARY KEY(_appuid,dayint));");
        database.execSQL("CREATE TABLE IF NOT EXISTS systeminfo(systemkey TEXT NOT NULL,systemvalue TEXT NOT NULL,systemextra TEXT NOT NULL DEFAULT '0',PRIMARY KEY(systemkey));");
        database.execSQL("CREATE TABLE IF NOT EXISTS my_faq(_id TEXT UNIQUE ON CONFLICT REPLACE,_question TEXT NOT NULL,_time TEXT NOT NULL,_answer TEXT NOT NULL DEFAULT '');");
        database.execSQL("CREATE TABLE IF NOT EXISTS monthinfo(_month INTEGER UNIQUE ON CONFLICT REPLACE,_wflow INTEGER NOT NULL DEFAULT 0,_cflow INTEGER NOT NULL DEFAULT 0,_wsave INTEGER NOT NULL DEFAULT 0,_csave INTEGER NOT NULL DEFAULT 0,_wblock INTEGER NOT NULL DEFAULT 0,_cblock INTEGER NOT NULL DEFAULT 0,_status INTEGER NOT NULL DEFAULT 0);");
        database.execSQL("CREATE UNIQUE INDEX appInfoIndex ON appinfo (appidhash)");
        database.execSQL("CREATE UNIQUE INDEX appNetIndex ON appnetinfo (_appuid,dayint)");
        database.execSQL("CREATE UNIQUE INDEX systemInfoIndex ON systeminfo (systemkey)");

        InitialSchema initialSchema = new InitialSchema();
        DebugLog.logStep();
        initialSchema.createTables(database);

        new SchemaPlaceholderB();
        DebugLog.logStep();
        database.execSQL("CREATE TABLE IF NOT EXISTS _up(_v TEXT UNIQUE ON CONFLICT REPLACE,_j TEXT NOT NULL DEFAULT '',PRIMARY KEY(_v));");

        new IpTableMigration();
        DebugLog.logStep();
        IpTableMigration.migrate(database);

        new ServiceTypeMigration();
        DebugLog.logStep();
        ServiceTypeMigration.migrate(database);

        SchemaMigration schemaMigration = new SchemaMigration();
        schemaMigration.migrate(database);

        AppUidMigration appUidMigration = new AppUidMigration();
        appUidMigration.migrate(database);

        ActivityMigration activityMigration = new ActivityMigration();
        activityMigration.migrate(database);
        ProvTable provTable = new ProvTable();

        provTable.create(database);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new StringBuilder("oldVersion:").append(oldVersion).append(", new :").append(newVersion);
        DebugLog.logVerbose();
        // The cases have no break, so every step from the case equal to oldVersion onward runs in
        // order. For example, oldVersion 6 runs AppUidMigration, ActivityMigration and
        // ProvTable.create, while oldVersion 8 runs only ProvTable.create.
        switch (oldVersion) {
            case 1:
                InitialSchema initialSchema = new InitialSchema();
                initialSchema.createTables(database);
            case 2:
                new SchemaPlaceholderB();
                database.execSQL("CREATE TABLE IF NOT EXISTS _up(_v TEXT UNIQUE ON CONFLICT REPLACE,_j TEXT NOT NULL DEFAULT '',PRIMARY KEY(_v));");
            case 3:
                new IpTableMigration();
                IpTableMigration.migrate(database);
            case 4:
                new ServiceTypeMigration();
                ServiceTypeMigration.migrate(database);
            case 5:
                SchemaMigration schemaMigration = new SchemaMigration();
                schemaMigration.migrate(database);
            case 6:
                AppUidMigration appUidMigration = new AppUidMigration();
                appUidMigration.migrate(database);
            case 7:
                ActivityMigration activityMigration = new ActivityMigration();
                activityMigration.migrate(database);
            case 8:
                ProvTable provTable = new ProvTable();
                provTable.create(database);
        }

    }
}
