/*
 * Persists customer-service query items in user_q and loads them back, newest first, into a
 * QueryHistory. saveMessage writes the item's own id, so the id is fixed before the item is saved.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.ui.cs.QueryHistory;
import cc.calmenix.ui.cs.QueryItem;
import cc.calmenix.util.DebugLog;

public final class MessageQueueStore extends BaseDao {
    public MessageQueueStore(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Sorting by _id descending puts the largest id in the first row, which updateMaxId receives
     * before any item is appended. Returns an empty history when database is null or the table has
     * no rows.
     */
    public final QueryHistory loadMessages() {
        DebugLog.trace();
        QueryHistory qh = new QueryHistory();
        Cursor c = null;
        try {
            if (null != database) {
                c = database.query("user_q", new String[]{"_id", "_flag", "_content"},
                        null, null, null, null, "_id DESC", null);
                if (null != c && c.getCount() > 0) {
                    c.moveToFirst();
                    qh.updateMaxId(c.getInt(0));
                    while (!c.isAfterLast()) {
                        QueryItem qi = new QueryItem(c.getInt(0), c.getInt(1), c.getString(2));
                        qh.appendItem(qi);
                        c.moveToNext();
                    }
                }
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return qh;
    }

    /**
     * Stores the item's id, status and content as given; an insert rejected by a constraint, such
     * as an id already present, is ignored and leaves the stored row as it was.
     */
    public final void saveMessage(QueryItem qi) {
        ContentValues cv = new ContentValues();
        cv.put("_id", qi.getId());
        cv.put("_flag", qi.getStatus());
        cv.put("_content", qi.getContent());
        try {
            database.insert("user_q", null, cv);
        } catch (SQLiteConstraintException ignored) {

        }
    }

    public final QueryHistory loadHistory() {
        return loadMessages();
    }
}
