/*
 * Creates _h_act, keyed by its text column _a, and _p_e, keyed by the pair (_a, _b); IF NOT EXISTS
 * makes a repeat call leave both tables as they are.
 */
package cc.calmenix.database2;

import android.database.sqlite.SQLiteDatabase;

/** Creates the _h_act and _p_e tables. */
public final class ActivityMigration {

    public final boolean migrate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS _h_act(" +
                "_a TEXT NOT NULL," +
                "PRIMARY KEY(_a));");
        db.execSQL("CREATE TABLE IF NOT EXISTS _p_e(" +
                "_a INTEGER NOT NULL," +
                "_b TEXT NOT NULL," +
                "_c INTEGER NOT NULL," +
                "PRIMARY KEY(_a,_b));");
        return true;
    }
}
