/*
 * Creates _ip, keyed by (p, d, r), and _gus, keyed by (_g, _u), and adds status to acc_list and
 * _status, _extra and _list to service_type.
 */
package cc.calmenix.database2;

import android.database.sqlite.SQLiteDatabase;

/** Creates the _ip and _gus tables and adds the status, extra and list columns. */
public final class IpTableMigration {

    public static boolean migrate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS _ip(" +
                "p TEXT NOT NULL DEFAULT ''," +
                "d INTEGER NOT NULL DEFAULT 0," +
                "r INTEGER NOT NULL DEFAULT 0," +
                "ds TEXT NOT NULL DEFAULT ''," +
                "t INTEGER NOT NULL DEFAULT 0," +
                "s INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY(p,d,r));");

        // SQLite rejects ADD COLUMN for a column that already exists. These ALTERs therefore throw
        // when run twice, after acc_list is dropped, or once service_type has been recreated with
        // these columns.
        db.execSQL("ALTER TABLE acc_list ADD COLUMN status INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE service_type ADD COLUMN _status INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE service_type ADD COLUMN _extra TEXT NOT NULL DEFAULT '';");
        db.execSQL("ALTER TABLE service_type ADD COLUMN _list TEXT NOT NULL DEFAULT 0;");

        db.execSQL("CREATE TABLE IF NOT EXISTS _gus(" +
                "_g TEXT NOT NULL DEFAULT ''," +
                "_u TEXT NOT NULL DEFAULT ''," +
                "_s INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY(_g,_u));");
        return true;
    }
}
