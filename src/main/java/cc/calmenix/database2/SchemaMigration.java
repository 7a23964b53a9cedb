/*
 * Moves the schema forward in one pass. It drops analy and nb_type, creates t_analy, p_index,
 * fc_usage, _share and _pl, copies appnetinfo's rows into fc_usage, then drops appnetinfo. It
 * replaces service_type with an empty table keyed by (_id, _lo). It also adds _v to channel and
 * seeds fcd and _pv in runtime and _share in timer_t, so runtime, timer_t and channel must already
 * exist. AppUidMigration later adds _t to p_index and resets _o and _s there, and ShareDao reads
 * and writes the _share table made here.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the t_analy, p_index, fc_usage, _share and _pl tables, moves the
 * appnetinfo rows into fc_usage and rebuilds service_type.
 */
public final class SchemaMigration {

    public final boolean migrate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS analy;");
        db.execSQL("DROP TABLE IF EXISTS nb_type;");

        // t_analy has no primary key, so duplicate rows are allowed.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_analy(" +
                "_s INTEGER NOT NULL DEFAULT 0," +
                "_e INTEGER NOT NULL DEFAULT 0," +
                "_t INTEGER NOT NULL DEFAULT 0," +
                "_n INTEGER NOT NULL DEFAULT 0);");

        db.execSQL("CREATE TABLE IF NOT EXISTS p_index(" +
                "_p TEXT NOT NULL," +
                "_n TEXT NOT NULL DEFAULT ''," +
                "_i INTEGER NOT NULL DEFAULT 0," +
                "_o INTEGER NOT NULL DEFAULT 0," +
                "_s INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY(_p));");

        // replace of appnetinfo
        db.execSQL("CREATE TABLE IF NOT EXISTS fc_usage(" +
                "_u INTEGER NOT NULL DEFAULT 0," +
                "_d INTEGER NOT NULL DEFAULT 0," +
                "_wb INTEGER NOT NULL DEFAULT 0," +
                "_mb INTEGER NOT NULL DEFAULT 0," +
                "_wf INTEGER NOT NULL DEFAULT 0," +
                "_mf INTEGER NOT NULL DEFAULT 0," +
                "_s INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY(_u,_d));");
        // Column order matters: index i here is read with getInt(i) below. This maps _appuid to
        // _u, dayint to _d, wifiinterceptcount to _wb, _3ginterceptcount to _mb, wifiuseflow to
        // _wf and _3guseflow to _mf; _s keeps its default 0.
        String[] columns = new String[]{"_appuid", "dayint", "wifiinterceptcount", "_3ginterceptcount", "wifiuseflow", "_3guseflow"};
        Cursor c = null;
        try {
            c = db.query("appnetinfo", columns, null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ContentValues values = new ContentValues();
                    values.put("_u", c.getInt(0));
                    values.put("_d", c.getInt(1));
                    values.put("_wb", c.getInt(2));
                    values.put("_mb", c.getInt(3));
                    values.put("_wf", c.getInt(4));
                    values.put("_mf", c.getInt(5));
                    try {
                        // A row repeating a (_u, _d) pair is not inserted, so the first copied row
                        // for that pair wins.
                        db.insert("fc_usage", null, values);
                    } catch (SQLiteConstraintException e) {
                        // row already present
                    }
                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
            // appnetinfo is dropped in finally, after the cursor closes, so it is removed even
            // when the query or the copy throws.
            db.execSQL("DROP TABLE IF EXISTS appnetinfo;");
        }
        db.execSQL("INSERT INTO runtime(_key,_value) VALUES('fcd', '0');");

        // The old service_type rows are not copied; the new table keys on (_id, _lo) and already
        // carries _seq, _status, _extra and _list.
        db.execSQL("DROP TABLE IF EXISTS service_type;");
        db.execSQL("CREATE TABLE IF NOT EXISTS service_type(" +
                "_seq INTEGER NOT NULL DEFAULT 0," +
                "_id INTEGER NOT NULL DEFAULT 0," +
                "_lo INTEGER NOT NULL DEFAULT 1," +
                "_type INTEGER NOT NULL DEFAULT 0," +
                "_price INTEGER NOT NULL DEFAULT 0," +
                "_desc TEXT NOT NULL DEFAULT ''," +
                "_rmb TEXT NOT NULL DEFAULT ''," +
                "_valid INTEGER NOT NULL DEFAULT 1," +
                "_status INTEGER NOT NULL DEFAULT 0," +
                "_extra TEXT NOT NULL DEFAULT ''," +
                "_list TEXT NOT NULL DEFAULT ''," +
                "PRIMARY KEY(_id,_lo));");
        // channel
        db.execSQL("ALTER TABLE channel ADD COLUMN _v INTEGER NOT NULL DEFAULT 1;");

        // ShareDao stores a share's id in _i, its type in _l, its name in _t and its description
        // in _u, one row per (_i, _l).
        db.execSQL("CREATE TABLE IF NOT EXISTS _share(" +
                "_i INTEGER NOT NULL DEFAULT 0," +
                "_l INTEGER NOT NULL DEFAULT 0," +
                "_t TEXT NOT NULL DEFAULT ''," +
                "_u TEXT NOT NULL DEFAULT ''," +
                "PRIMARY KEY(_i,_l));");

        db.execSQL("INSERT INTO timer_t(_key,_value) VALUES('_share','0000-00-00');");

        db.execSQL("CREATE TABLE IF NOT EXISTS _pl(" +
                "_a TEXT NOT NULL," +
                "_b TEXT NOT NULL DEFAULT ''," +
                "_c TEXT NOT NULL DEFAULT ''," +
                "_d INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY(_a));");

        db.execSQL("INSERT INTO runtime(_key,_value) VALUES('_pv','');");

        return true;
    }
}
