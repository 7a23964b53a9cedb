/*
 * Stores ShareItem records in the _share table, one row per (id, type) pair, with the name in _t
 * and the description in _u. saveShare checks for the pair with hasShare, then updates or inserts.
 * loadSharesByLog reads rows by type, and deleteShare removes them by pair. These three are
 * synchronized on the instance, so the check and the write in saveShare do not interleave with
 * other calls through this ShareDao. The four unsynchronized aliases only forward to them.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cc.calmenix.share.ShareItem;

import java.util.ArrayList;
import java.util.List;

public final class ShareDao extends BaseDao {

    /**
     * Field initializers run after super(db) returns, so this copies the database field that
     * BaseDao set in its constructor.
     */
    private final SQLiteDatabase db = database;

    public ShareDao(SQLiteDatabase db) {
        super(db);
    }

    private boolean hasShare(ShareItem item) {
        Cursor c = null;
        try {
            // Id and type are bound as strings; the INTEGER affinity of _i and _l still makes them
            // compare numerically.
            String[] selectionArgs = new String[]{item.id + "", item.type + ""};
            c = db.query("_share", new String[]{"_i"}, "_i=? AND _l=?", selectionArgs, null, null, null);
            if (c != null && c.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
    }

    public synchronized List<ShareItem> loadSharesByLog(int type) {
        List<ShareItem> items = new ArrayList<ShareItem>();
        Cursor c = null;
        try {
            String[] selectionArgs = new String[]{type + ""};
            c = db.query("_share", new String[]{"_i", "_t", "_u"}, "_l=?", selectionArgs, null, null, "_i ASC");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // The type comes from the argument rather than the row, since every matched
                    // row has _l equal to it.
                    ShareItem item = new ShareItem(c.getInt(0), type, c.getString(1), c.getString(2));
                    items.add(item);
                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return items;
    }

    public synchronized void saveShare(ShareItem item) {
        if (hasShare(item)) {
            String[] selectionArgs = new String[]{item.id + "", item.type + ""};
            ContentValues values = new ContentValues();
            // On update, an empty or null name or description leaves the stored value unchanged.
            if (!TextUtils.isEmpty(item.name)) {
                values.put("_t", item.name);
            }
            if (!TextUtils.isEmpty(item.description)) {
                values.put("_u", item.description);
            }
            db.update("_share", values, "_i=? AND _l=?", selectionArgs);
        } else {
            ContentValues values = new ContentValues();
            values.put("_i", item.id);
            values.put("_l", item.type);
            // On insert, empty fields fall back to the column default ''.
            if (!TextUtils.isEmpty(item.name)) {
                values.put("_t", item.name);
            }
            if (!TextUtils.isEmpty(item.description)) {
                values.put("_u", item.description);
            }
            try {
                db.insert("_share", null, values);
            } catch (SQLiteConstraintException e) {
                // row already present
            }
        }
    }

    public synchronized void deleteShare(ShareItem item) {
        String[] selectionArgs = new String[]{item.id + "", item.type + ""};
        db.delete("_share", "_i=? AND _l=?", selectionArgs);
    }

    // The names ShareActivity and ShareSyncTask call.
    public List<ShareItem> queryShareItems(int type) {
        return loadSharesByLog(type);
    }

    public List<ShareItem> getShares(int type) {
        return loadSharesByLog(type);
    }

    public void save(ShareItem item) {
        saveShare(item);
    }

    public void delete(ShareItem item) {
        deleteShare(item);
    }
}
