/*
 * Upgrades a schema that already holds InitialSchema's and SchemaMigration's tables plus appinfo.
 * Besides the new columns, seed keys and tables, it rewrites acc_usage keys using acc_list, whose
 * pid lists app ids that findAppUid maps through appinfo. acc_list is dropped only after that
 * pass, because the pass reads it. If appinfo, p_index, timer_t, runtime, acc_list or acc_usage is
 * missing, execSQL or query throws.
 */
package cc.calmenix.database2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Adds the appinfo and p_index columns and the new tables, then rekeys
 * acc_usage from account name hashes to app uids and drops acc_list.
 */
public final class AppUidMigration {

    /**
     * Returns the appuid of the first appinfo row whose appid equals id, or 0 when no row matches
     * or the query yields no cursor; the caller treats any result of 0 or below as unresolved.
     */
    private static int findAppUid(SQLiteDatabase db, String id) {
        int uid = 0;
        Cursor c = db.query("appinfo", new String[]{"appuid"}, "appid =?", new String[]{id}, null, null, null, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    uid = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }

        return uid;
    }

    public final boolean migrate(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE appinfo ADD COLUMN front INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE appinfo ADD COLUMN accp INTEGER NOT NULL DEFAULT 0;");
        db.execSQL("ALTER TABLE p_index ADD COLUMN _t INTEGER NOT NULL DEFAULT 0");

        db.execSQL("INSERT INTO timer_t(_key,_value) VALUES('_pkg', 0);");
        db.execSQL("INSERT INTO timer_t(_key,_value) VALUES('_op', 0);");
        db.execSQL("INSERT INTO timer_t(_key,_value) VALUES('_ur', 0);");
        db.execSQL("INSERT INTO runtime(_key,_value) VALUES('_b','');");
        db.execSQL("INSERT INTO runtime(_key,_value) VALUES('_s','');");
        db.execSQL("CREATE TABLE IF NOT EXISTS _op_t(" +
                "_a INTEGER NOT NULL DEFAULT 0," +
                "_b TEXT NOT NULL DEFAULT ''," +
                "_c INTEGER NOT NULL DEFAULT 0," +
                "_d INTEGER NOT NULL DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS _sys_a(" +
                "_a TEXT NOT NULL," +
                "_b INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY(_a));");
        db.execSQL("CREATE TABLE IF NOT EXISTS _p_ch(" +
                "_a INTEGER NOT NULL," +
                "_b TEXT NOT NULL DEFAULT ''," +
                "_c TEXT NOT NULL DEFAULT ''," +
                "_d INTEGER NOT NULL DEFAULT ''," +
                "_e INTEGER NOT NULL DEFAULT 0," +
                "PRIMARY KEY(_a));");
        // Zeroes _o on every p_index row and clears bit 0 of _s, so _s=5 becomes 4 while _s=6
        // stays 6.
        db.execSQL("UPDATE p_index SET _o=0,_s=_s&(~1);");

        // migrate acc list: usage rows keyed by the account name hash move to the
        // first resolvable app uid, unresolved rows are dropped
        String[] columns = new String[]{"name", "pid"};
        Cursor c = null;
        try {
            c = db.query("acc_list", columns, null, null, null, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        String accid = c.getString(0).trim();
                        // Usage rows were stored under String.hashCode of the trimmed name; for
                        // the name "ab" that is 97*31+98 = 3105.
                        int accuid = accid.hashCode();
                        try {
                            String ids = c.getString(1);
                            // pid holds app ids joined by "&&&": for "x&&&y" the loop tries x,
                            // then y only if x maps to no positive uid.
                            String[] idArray = ids.split("&&&");
                            int uid1 = 0;
                            for (int i = 0; i < idArray.length; i++) {
                                uid1 = findAppUid(db, idArray[i]);
                                if (uid1 > 0) {
                                    break;
                                }
                            }
                            String sql = "";
                            if (uid1 > 0) {
                                sql = "UPDATE acc_usage SET _hash=" + uid1 + " WHERE _hash=" + accuid + ";";
                            } else {
                                sql = "DELETE FROM acc_usage WHERE _hash=" + accuid + ";";
                            }
                            db.execSQL(sql);
                        } catch (Exception e) {
                            // Any exception while splitting or rewriting drops that account's
                            // usage rows instead. One example is a (_hash, _day) key clash when
                            // two accounts map to the same uid.
                            String sql = "DELETE FROM acc_usage WHERE _hash=" + accuid + ";";
                            db.execSQL(sql);
                        } finally {
                            // Advancing in finally keeps the loop moving even after a row fails.
                            c.moveToNext();
                        }
                    }
                    // Closing here and nulling c keeps the outer finally from closing it a second
                    // time; an empty cursor is closed there instead.
                    c.close();
                    c = null;
                }
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        db.execSQL("DROP TABLE IF EXISTS acc_list;");
        return true;
    }
}
