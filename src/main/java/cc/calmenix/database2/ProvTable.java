/*
 * Replaces the _pro table with a new _prov9 table keyed on column a, then seeds a _pt row in
 * timer_t with 0 and three runtime rows. Those tables must already exist. A failing statement
 * throws out of create, which otherwise always returns true.
 */
package cc.calmenix.database2;

import android.database.sqlite.SQLiteDatabase;

public final class ProvTable {
    private String dropProvSql = "DROP TABLE IF EXISTS _pro;";
    private String createProvSql = "CREATE TABLE IF NOT EXISTS _prov9("
            + "a INTEGER NOT NULL,"
            + "b TEXT NOT NULL DEFAULT '',"
            + "c INTEGER NOT NULL DEFAULT 0,"
            + "d TEXT NOT NULL DEFAULT '',"
            + "e TEXT NOT NULL DEFAULT '',"
            + "f INTEGER NOT NULL DEFAULT 0,"
            + "g INTEGER NOT NULL DEFAULT 0,"
            + "h TEXT NOT NULL DEFAULT '',"
            + "i INTEGER NOT NULL DEFAULT 0,"
            + "j TEXT NOT NULL DEFAULT '',"
            + "k INTEGER NOT NULL DEFAULT 0"
            + ",PRIMARY KEY(a));";

    public final boolean create(SQLiteDatabase aDatabase) {
        aDatabase.execSQL(this.dropProvSql);
        aDatabase.execSQL(this.createProvSql);

        // The value 0 makes TimerDao.isPtDue report due on its first check for any threshold below
        // the current time in milliseconds.
        aDatabase.execSQL("INSERT INTO timer_t(_key,_value) VALUES('_pt', 0);");
        aDatabase.execSQL("INSERT INTO runtime(_key,_value) VALUES('_piu','');");
        aDatabase.execSQL("INSERT INTO runtime(_key,_value) VALUES('_pst','0');");
        aDatabase.execSQL("INSERT INTO runtime(_key,_value) VALUES('_prf','0');");

        return true;
    }
}
