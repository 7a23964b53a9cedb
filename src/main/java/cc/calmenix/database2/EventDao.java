package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

public final class EventDao extends BaseDao {
	public EventDao(final SQLiteDatabase database) { super(database); }

	/**
	 * Rows are written with _a 1, the value hasEntry matches on. A constraint violation is
	 * swallowed.
	 */
	public final synchronized void insertEntry(int v, String ev, int lvl) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_a", 1);
		contentValues.put("_b", ev);
		contentValues.put("_c", 0);
		try {
			database.insert("_p_e", null, contentValues);
		} catch (SQLiteConstraintException e) {
		}
	}

	/**
	 * True when any row with _a 1 holds this exact ev string.
	 */
	public final synchronized boolean hasEntry(int v, String ev) {
		Cursor cursor = null;
		try {
			cursor = database.query("_p_e", new String[]{"_b"}, "_a=? AND _b=?", new String[]{1 + "", ev}, null, null, null);
			return cursor != null && cursor.getCount() != 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Shown/dismissed marks of the help pages: isShown is true while the page is still to be
	// shown, i.e. it was neither marked shown nor dismissed.
	public final boolean isShown(String key) {
		return !hasEntry(1, key);
	}

	public final void markShown(String key) {
		if (!hasEntry(1, key)) {
			insertEntry(1, key, 0);
		}
	}

	/** A dismissed help page counts as shown. */
	public final void recordDismissed(String key) {
		markShown(key);
	}
}
