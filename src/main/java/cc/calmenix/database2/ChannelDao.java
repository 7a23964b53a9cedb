/*
 * Queues per-package records in the _p_ch table. _a is an id that orders the queue, _b the
 * package, _c a label, _d a kind (1 or 2 from the two add methods) and _e a state that starts at
 * 0. The add methods append a record only when the newest record for that package has a different
 * kind, taking the id from the object that DaoManager's getBDao returns. loadLimited reads state-0
 * records oldest first and folds them to one per package, deleting the rows it folds away. Other
 * methods change the state by id or id range, or delete records by id, range or state.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cc.calmenix.exception.MessageException;
import cc.calmenix.database.DaoManager;
import cc.calmenix.sync.PendingItem;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ChannelDao extends BaseDao {
	private Context appContext;

	public ChannelDao(final Context context, final SQLiteDatabase database) {
		super(database);
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Reads at most 10 rows, whatever limit is. When a package is already in the map, a record of
	 * a different kind replaces the stored one, taking its label if its own is empty, and the
	 * older row is deleted. A record of the same kind counts as a duplicate, and its own row is
	 * deleted. For example, kinds 1, 1, 2 for one package leave only the third row.
	 */
	public final synchronized HashMap<String, PendingItem> loadLimited(final int limit) {
		final HashMap<String, PendingItem> result = new HashMap<>();
		final String[] fetchFields = new String[]{"_a", "_b", "_c", "_d", "_e"};
		final String[] param = new String[]{"0"};
		Cursor cursor = null;
		try {
			cursor = database.query("_p_ch", fetchFields, "_e=?", param, null, null, "_a ASC", 10 + "");
			if (cursor != null && cursor.getCount() > 0) {
				int lim = 10;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PendingItem item = new PendingItem();
					item.timestamp = cursor.getLong(0);
					item.packageName = cursor.getString(1);
					item.label = cursor.getString(2);
					item.lastUsed = cursor.getInt(3);
					cursor.getInt(4);
					cursor.moveToNext();
					// keep one record per package; a record of the other kind replaces the older one
					if(result.containsKey(item.packageName)) {
						PendingItem old = result.get(item.packageName);
						if(old.lastUsed != item.lastUsed) {
							if(TextUtils.isEmpty(item.label)) {
								item.label = old.label;
							}
							result.put(item.packageName, item);
							deleteById(old.timestamp);
						} else {
							deleteById(item.timestamp);
						}
					} else {
						result.put(item.packageName, item);
						// lim counts distinct packages only, so the loop stops once ten different
						// packages are in the map.
						if(lim != 0) {
							--lim;
							if(lim == 0) {
								break;
							}
						}
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the records with _a greater than timestamp and _e equal to state, in ascending _a
	 * order.
	 */
	public final synchronized List<PendingItem> listAfter(long timestamp, int state) {
		List<PendingItem> result = new ArrayList<>();
		final String[] fetchFields = new String[]{"_a", "_b", "_c", "_d", "_e"};
		final String[] param = new String[]{timestamp + "", state + ""};
		Cursor cursor = null;
		try {
			cursor = database.query("_p_ch", fetchFields, "_a>? AND _e=?", param, null, null, "_a ASC", null);
			if (cursor != null && cursor.getCount() > 0) {
				int idx = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PendingItem item = new PendingItem();
					item.timestamp = cursor.getLong(0);
					item.packageName = cursor.getString(1);
					item.label = cursor.getString(2);
					item.lastUsed = cursor.getInt(3);
					cursor.getInt(4);
					result.add(idx, item);
					++idx;
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Moves every record with _a up to and including timestamp from state to nstate. Records in
	 * other states are left alone.
	 */
	public final synchronized void updateStateUpTo(int state, int nstate, long timestamp) {
		String[] args = new String[]{timestamp + "", state + ""};
		ContentValues values = new ContentValues();
		values.put("_e", nstate);
		database.update("_p_ch", values, "_a<=? AND _e=?", args);
	}

	public final synchronized void deleteUpTo(long timestamp) {
		String[] args = new String[]{timestamp + ""};
		database.delete("_p_ch", "_a<=?", args);
	}

	public final synchronized void addIfAbsent(String packageName, String label) {
		if (!exists(packageName, 1)) {
			insertRecord(packageName, label, 1);
		}
	}

	public final synchronized void deleteByState(int state) {
		String[] args = new String[]{state + ""};
		database.delete("_p_ch", "_e=?", args);
	}

	/**
	 * This is the fallback id source. It takes the largest _a in the table, or 0 when the table is
	 * empty, and asks the getBDao object for the id that follows it. A result of 0 tells
	 * insertRecord to give up.
	 */
	private long nextId() {
		final String[] query = new String[]{"_a"};
		Cursor cursor = null;
		long current = 0;
		long result = 0;
		try {
			cursor = database.query("_p_ch", query, null, null, null, null, "_a DESC", "1");
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				current = cursor.getInt(0);
			}
			result = DaoManager.getInstance(appContext).getBDao().nextIdFrom(current);
			new StringBuilder().append("current:").append(current).append(",next:").append(result);
			DebugLog.debug();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Looks only at the newest record for the package; the XOR is zero exactly when its _d equals
	 * lastUsed. So after records of kind 1, 2, 1, a new kind-1 add is skipped while a kind-2 add
	 * is stored.
	 */
	private boolean exists(String packageName, int lastUsed) {
		final String[] query = new String[]{"_d"};
		final String[] param = new String[]{packageName};
		Cursor cursor = null;
		try {
			cursor = database.query("_p_ch", query, "_b=?", param, null, null, "_a DESC", "1");
			if (cursor == null || cursor.getCount() == 0) {
				return false;
			}
			cursor.moveToFirst();
			int i = cursor.getInt(0) ^ lastUsed;
			return i == 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public final synchronized void updateStateById(long id, int state) {
		String[] args = new String[]{id + ""};
		ContentValues values = new ContentValues();
		values.put("_e", state);
		database.update("_p_ch", values, "_a=?", args);
	}

	public final synchronized void addIfAbsentSecond(String packageName, String label) {
		if (!exists(packageName, 2)) {
			insertRecord(packageName, label, 2);
		}
	}

	private void deleteById(long id) {
		String[] args = new String[]{id + ""};
		database.delete("_p_ch", "_a=?", args);
	}

	/**
	 * The id comes from getBDao().nextId(). On MessageException it falls back to nextId() here,
	 * and if that yields 0 it logs and stores nothing. New records start in state 0, the state
	 * loadLimited reads, and a constraint violation on insert is ignored.
	 */
	private void insertRecord(String packageName, String label, int lastUsed) {
		long timestamp = 0;
		try {
			timestamp = DaoManager.getInstance(appContext).getBDao().nextId();
		} catch (MessageException e) {
			DebugLog.warn();
			timestamp = nextId();
			if (timestamp == 0) {
				DebugLog.error();
				return;
			}
		}
		ContentValues values = new ContentValues();
		values.put("_a", timestamp);
		values.put("_b", packageName);
		values.put("_c", label);
		values.put("_d", lastUsed);
		values.put("_e", 0);
		try {
			database.insert("_p_ch", null, values);
		} catch (SQLiteConstraintException e) { // ignore exception
		}
	}

	// The names PushAppTask and PackageRecordManager call.
	public final HashMap<String, PendingItem> queryPending(int limit) {
		return loadLimited(limit);
	}

	public final void setState(long id, int state) {
		updateStateById(id, state);
	}

	public final void recordInstall(String packageName, String label) {
		addIfAbsent(packageName, label);
	}

	public final void recordUninstall(String packageName, String label) {
		addIfAbsentSecond(packageName, label);
	}
}
