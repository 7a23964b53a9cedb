/*
 * Records one-time keys in the _h_act table and reads and writes the account balance and node id
 * held in user_t. isNotRecorded and markActivated form a check-then-mark pair: a key reads as new
 * until markActivated inserts it, and the help-page methods reuse that pair. The balance and node
 * methods each build a fresh UserCounterStore on the same database handle, so they work on its
 * user_t rows and keep no state here.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

public final class ActivationStore extends BaseDao {
    public ActivationStore(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Returns true when no _h_act row has _a equal to key; a null cursor also counts as not
     * recorded. The cursor is closed in finally even on the early return.
     */
    public final synchronized boolean isNotRecorded(String key) {
        String[] columns = {"_a"};
        String[] selectionArgs = {key};
        String selection = "_a=?";
        Cursor cursor = null;
        try {
            cursor = database.query("_h_act", columns, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return false;
            }
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Marking the same key twice throws nothing here, because a rejected insert is ignored.
     */
    public final synchronized void markActivated(String key) {
        ContentValues values = new ContentValues();
        values.put("_a", key);
        try {
            database.insert("_h_act", null, values);
        } catch (SQLiteConstraintException ignored) {

        }
    }

    // Help pages: shown once per key.
    public final boolean shouldShowHelp(String key) {
        return isNotRecorded(key);
    }

    public final void markHelpShown(String key) {
        markActivated(key);
    }

    // Flow balance, kept in user_t as UserCounterStore's "band".
    public final long getBalance() {
        return new UserCounterStore(database).getBand();
    }

    public final long getFlowLeft() {
        return new UserCounterStore(database).getBand();
    }

    /**
     * setFlowLeft and setTotalFlow both end in setBand, so whichever runs last decides the stored
     * balance.
     */
    public final void setFlowLeft(long flow) {
        new UserCounterStore(database).setBand(flow);
    }

    // The flow a registration grants is the new account's whole balance.
    public final void setTotalFlow(long flow) {
        setFlowLeft(flow);
    }

    /**
     * nodeId widens to long and goes through putLong, which adds the node_id row when user_t has
     * none.
     */
    public final void setNodeId(int nodeId) {
        new UserCounterStore(database).putLong("node_id", nodeId);
    }
}
