/*
 * Keeps the payment channel list in the channel table, where column _v marks a channel enabled (1)
 * or disabled (0). Calling disableAllChannels and then saveChannel for each current channel leaves
 * only those saved enabled, since every save sets _v to 1 and the rest keep 0.
 * getEnabledChannelIds then reads back just the rows still at 1. The insert, clear and getTypeIds
 * names forward to these methods.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cc.calmenix.pay.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public final class ChannelStore extends BaseDao {
    public ChannelStore(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Collects the _id of every row with _v equal to 1, in the order the query returns them; the
     * list is empty when none match.
     */
    public final synchronized List<Integer> getEnabledChannelIds() {
        ArrayList<Integer> ret = new ArrayList<>();
        Cursor c = null;
        try {
            String[] columns = {"_id"};
            String[] paras = {"1"};
            String selection = "_v=?";
            c = database.query("channel", columns, selection, paras, null, null, null, null);
            if (null != c && c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int id = c.getInt(0);
                    ret.add(id);
                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Upserts by channel id: a lookup on _id decides between updating the existing row and
     * inserting a new one.
     */
    public final synchronized void saveChannel(ChannelInfo channel) {
        Cursor c = null;
        try {
            String[] projection = {"_id"};
            String[] paras = {"" + channel.getId()};
            c = database.query("channel", projection, "_id =?", paras, null, null, null, null);
            if (null != c && c.getCount() > 0) {
                // channel exists
                ContentValues cv = new ContentValues();
                cv.put("_desc", channel.getDescription());
                // An empty URL leaves the stored _url as it was on update, so an earlier URL
                // survives; on insert it becomes an empty string, so rows created here never hold
                // a null _url.
                if (!TextUtils.isEmpty(channel.getUrl())) {
                    cv.put("_url", channel.getUrl());
                }
                // Re-enables the row even if disableAllChannels cleared it earlier.
                cv.put("_v", 1);
                String[] whereArgs = {"" + channel.getId()};
                database.update("channel", cv, "_id=?", whereArgs);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("_id", channel.getId());
                cv.put("_desc", channel.getDescription());
                cv.put("_v", 1);
                if (!TextUtils.isEmpty(channel.getUrl())) {
                    cv.put("_url", channel.getUrl());
                } else {
                    cv.put("_url", "");
                }
                // A constraint failure on insert is ignored, leaving any existing row unchanged.
                try {
                    database.insert("channel", null, cv);
                } catch (SQLiteConstraintException ignored) {

                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Sets _v to 0 on every row without deleting any, so descriptions and URLs are kept for the
     * next save.
     */
    public final synchronized void disableAllChannels() {
        ContentValues cv = new ContentValues();
        cv.put("_v", 0);
        database.update("channel", cv, null, null);
    }

    // The names ProductListTask and PurchaseServiceAdapter call.
    public final void insert(ChannelInfo channel) {
        saveChannel(channel);
    }

    public final void clear() {
        disableAllChannels();
    }

    public final List<Integer> getTypeIds() {
        return getEnabledChannelIds();
    }
}
