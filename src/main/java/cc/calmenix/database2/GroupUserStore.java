/*
 * Stores each app entry's mode under a group in the _gus table, upserting by group and item.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.account.AppEntry;

public final class GroupUserStore extends BaseDao {
    public GroupUserStore(SQLiteDatabase db) {
        super(db);
    }

    /**
     * insertOrThrow, unlike insert, raises SQLiteConstraintException on a conflict, which is what
     * turns an existing group and item pair into an update of _s alone.
     */
    public final synchronized void saveGroupUser(String group, AppEntry u) {
        ContentValues cv = new ContentValues();
        cv.put("_g", group);
        cv.put("_u", u.item);
        cv.put("_s", u.mode);
        try {
            database.insertOrThrow("_gus", null, cv);
        } catch (SQLiteConstraintException ignored) {
            String[] whereArgs = {group, u.item};
            ContentValues updated = new ContentValues();
            updated.put("_s", u.mode);
            database.update("_gus", updated, "_g=? AND _u=?", whereArgs);
        }
    }

    public final void addEntry(String group, AppEntry entry) {
        saveGroupUser(group, entry);
    }
}
