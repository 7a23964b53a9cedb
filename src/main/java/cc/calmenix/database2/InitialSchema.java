/*
 * Builds the base schema. It removes the uid, acc and pass rows from an existing systeminfo table
 * and seeds m and s. It then creates user_q, acc_list, user_t, service_type, nb_type, timer_t,
 * channel, runtime, acc_usage and dns, and seeds default keys into user_t, timer_t and runtime.
 * Each CREATE uses IF NOT EXISTS, but the INSERTs are unconditional. Later steps build on these
 * tables: AppUidMigration rekeys acc_usage and drops acc_list, and SchemaMigration replaces
 * service_type and drops nb_type.
 */
package cc.calmenix.database2;

import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.util.DebugLog;

/**
 * Clears old account rows from systeminfo, creates the base tables and seeds
 * their default rows.
 */
public final class InitialSchema {

    public final boolean createTables(SQLiteDatabase db) {
        DebugLog.trace();
        // systeminfo is not created here, so it must already exist or execSQL throws.
        db.execSQL("DELETE FROM systeminfo WHERE systemkey='uid';");
        db.execSQL("DELETE FROM systeminfo WHERE systemkey='acc';");
        db.execSQL("DELETE FROM systeminfo WHERE systemkey='pass';");
        db.execSQL("INSERT INTO systeminfo(systemkey,systemvalue) VALUES('m', '');");
        db.execSQL("INSERT INTO systeminfo(systemkey,systemvalue) VALUES('s', '');");

        // my_faq is dropped without its rows being copied anywhere.
        db.execSQL("DROP TABLE IF EXISTS my_faq;");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_q(" +
                "_id INTEGER UNIQUE ON CONFLICT REPLACE," +
                "_flag INTEGER NOT NULL DEFAULT 0," +
                "_content TEXT NOT NULL DEFAULT ''," +
                "PRIMARY KEY(_id));");
        // acc_list has no primary key, only _key UNIQUE ON CONFLICT REPLACE, so inserting an
        // existing _key replaces that row; AppUidMigration later splits pid on "&&&".
        db.execSQL("CREATE TABLE IF NOT EXISTS acc_list(" +
                "_key TEXT UNIQUE ON CONFLICT REPLACE," +
                "name TEXT NOT NULL DEFAULT ''," +
                "aurl TEXT NOT NULL DEFAULT ''," +
                "iurl TEXT NOT NULL DEFAULT ''," +
                "vip INTEGER NOT NULL DEFAULT 0," +
                "active INTEGER NOT NULL DEFAULT 0," +
                "pid TEXT NOT NULL DEFAULT ''," +
                "size INTEGER NOT NULL DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_t(" +
                "_key TEXT UNIQUE ON CONFLICT REPLACE," +
                "_value TEXT NOT NULL DEFAULT ''," +
                "PRIMARY KEY(_key));");
        // These values are integer literals written into a TEXT column, so SQLite's TEXT affinity
        // stores them as the text '0'.
        db.execSQL("INSERT INTO user_t(_key,_value) VALUES('nb',0);");
        db.execSQL("INSERT INTO user_t(_key,_value) VALUES('band',0);");
        db.execSQL("INSERT INTO user_t(_key,_value) VALUES('vip',0);");
        db.execSQL("INSERT INTO user_t(_key,_value) VALUES('vdate','0000-00-00');");
        db.execSQL("CREATE TABLE IF NOT EXISTS service_type(" +
                "_id INTEGER UNIQUE ON CONFLICT REPLACE," +
                "_type INTEGER NOT NULL DEFAULT 0," +
                "_price INTEGER NOT NULL DEFAULT 0," +
                "_desc TEXT NOT NULL DEFAULT ''," +
                "_rmb TEXT NOT NULL DEFAULT ''," +
                "_valid INTEGER NOT NULL DEFAULT 1," +
                "PRIMARY KEY(_id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS nb_type(" +
                "_type INTEGER UNIQUE ON CONFLICT REPLACE," +
                "_price INTEGER NOT NULL DEFAULT 0," +
                "_nb INTEGER NOT NULL DEFAULT 0," +
                "_desc TEXT NOT NULL DEFAULT ''," +
                "_valid INTEGER NOT NULL DEFAULT 1," +
                "PRIMARY KEY(_type));");
        db.execSQL("CREATE TABLE IF NOT EXISTS timer_t(" +
                "_key TEXT UNIQUE ON CONFLICT REPLACE," +
                "_value TEXT NOT NULL DEFAULT ''," +
                "PRIMARY KEY(_key));");
        // _info alone starts at '0'; the other timer_t keys start at '0000-00-00'.
        db.execSQL("INSERT INTO timer_t(_key,_value) VALUES('_service','0000-00-00');");
        db.execSQL("INSERT INTO timer_t(_key,_value) VALUES('_nb','0000-00-00');");
        db.execSQL("INSERT INTO timer_t(_key,_value) VALUES('_info','0');");
        db.execSQL("INSERT INTO timer_t(_key,_value) VALUES('_channel','0000-00-00');");
        db.execSQL("INSERT INTO timer_t(_key,_value) VALUES('_force','0000-00-00');");
        db.execSQL("CREATE TABLE IF NOT EXISTS channel(" +
                "_id INTEGER UNIQUE ON CONFLICT REPLACE," +
                "_desc TEXT NOT NULL DEFAULT ''," +
                "_url TEXT NOT NULL DEFAULT ''," +
                "PRIMARY KEY(_id));");

        // _value is declared with no type, so it has no affinity and keeps the 100000 below as an
        // integer rather than as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS runtime(" +
                "_key TEXT UNIQUE ON CONFLICT REPLACE," +
                "_value NOT NULL DEFAULT ''," +
                "PRIMARY KEY(_key));");
        db.execSQL("INSERT INTO runtime(_key,_value) VALUES('_uid',100000);");

        // Holds one row per (_hash, _day). Until AppUidMigration runs, _hash holds String.hashCode
        // of an account name; after that it holds an app uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS acc_usage(" +
                "_hash INTEGER NOT NULL DEFAULT 0," +
                "_day INTEGER NOT NULL DEFAULT 0," +
                "_wifi INTEGER NOT NULL DEFAULT 0," +
                "_mobile INTEGER NOT NULL DEFAULT 0," +
                "_mflag INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY(_hash,_day));");

        // Keys on (_host, _n), allowing several numbered rows per host.
        db.execSQL("CREATE TABLE IF NOT EXISTS dns(" +
                "_host TEXT NOT NULL DEFAULT ''," +
                "_n INTEGER NOT NULL DEFAULT 0," +
                "_v4 TEXT NOT NULL DEFAULT ''," +
                "_t INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY(_host,_n));");

        // Returns true unconditionally; a failing statement throws from execSQL instead.
        return true;
    }
}
