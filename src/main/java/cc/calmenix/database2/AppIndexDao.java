/*
 * Stores one row per package in the p_index table and reads it back as AppRecord objects keyed by
 * package name, with columns mapped in a fixed order: _p package, _n name, _i id, _o order, _s
 * flags, _t type. The synchronized methods serialize access on this DAO instance. The
 * unsynchronized wrappers at the end only forward to them, so they get the same locking.
 * updateBatch applies a batch of updates in one transaction, while the other writers change rows
 * one statement at a time.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cc.calmenix.appmanager.AppRecord;
import cc.calmenix.sync.PendingItem;
import cc.calmenix.util.DebugLog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public final class AppIndexDao extends BaseDao {
	public AppIndexDao(final SQLiteDatabase database) {
		super(database);
	}

	/**
	 * Reads every row in one query. If two rows share a package name, the later one read replaces
	 * the earlier in the map, and an empty table yields an empty map.
	 */
	public final synchronized HashMap<String, AppRecord> getAll() {
		HashMap<String, AppRecord> apps = new HashMap<>();
		Cursor cursor = null;
		try {
			String[] columns = new String[]{"_p", "_n", "_i", "_o", "_s", "_t"};
			cursor = database.query("p_index", columns, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					apps.put(cursor.getString(0), new AppRecord(cursor.getString(0),
								cursor.getString(1),
								cursor.getInt(2),
								cursor.getLong(3),
								cursor.getInt(4),
								cursor.getInt(5)
					));
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return apps;
	}

	public final synchronized void clearFlag(int i) {
		// Clears bit value 2 of _s on every row, whatever i is; for example _s 7 becomes 7 & ~2 =
		// 5.
		String sql = new StringBuilder().append("UPDATE p_index SET _s=_s&(~").append(2).append(");").toString();
		database.execSQL(sql);
	}

	/**
	 * Sets bit value 2 of _s on each row whose _i equals v, so _s 5 becomes 7; v is concatenated
	 * into the SQL as an integer literal.
	 */
	public final synchronized void setFlag(int v, int i) {
		String sql = "UPDATE p_index SET _s=_s|2"
				+ " WHERE _i=" + v
				+ ";";
		database.execSQL(sql);
	}

	public final synchronized void insert(AppRecord appRecord) {
		// Records without a package name or a name are never stored.
		if (TextUtils.isEmpty(appRecord.packageName)
				|| TextUtils.isEmpty(appRecord.name)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("_p", appRecord.packageName);
		values.put("_n", appRecord.name);
		values.put("_i", appRecord.id);
		values.put("_o", appRecord.order);
		values.put("_s", appRecord.flags);
		values.put("_t", appRecord.type);
		// A SQLiteConstraintException from the insert is caught and logged, so the call returns
		// normally.
		try {
			database.insert("p_index", null, values);
		} catch (SQLiteConstraintException e) {
			DebugLog.warn();
		}
	}

	public final synchronized void deleteByPackage(String packageName) {
		String[] args = new String[]{packageName};
		database.delete("p_index", "_p=?", args);
	}

	public final synchronized void setType(String packageName, int type) {
		updateLong("_t", packageName, (long) type);
	}


	public final synchronized void updateStatus(String packageName, int v, int network) {
		String[] args = new String[]{packageName};
		final ContentValues contentValues = new ContentValues();
		contentValues.put("_i", v);
		contentValues.put("_t", network);
		database.update("p_index", contentValues, "_p=?", args);
	}

	public final synchronized void setOrder(String packageName, long order) {
		updateLong("_o", packageName, order);
	}

	/**
	 * Index idx of appids pairs with index idx of flagArr and typeArr, so both arrays need at
	 * least appids.size() entries. A zero flag skips that package; otherwise _i gets the flag and
	 * _t the type. Any exception, such as a JSONException or a short array, returns false before
	 * setTransactionSuccessful, so endTransaction rolls back every update in the batch.
	 */
	public final synchronized boolean updateBatch(List<PendingItem> appids, JSONArray flagArr, JSONArray typeArr) {
		database.beginTransaction();
		SQLiteStatement statement = database.compileStatement("UPDATE p_index SET _i=?,_t=? WHERE _p=?");
		try {
			new StringBuilder().append("#2111 packageIDList count:").append(appids.size());
			DebugLog.debug();
			for(int idx = 0;idx < appids.size();idx ++){
				if(flagArr.getInt(idx) != 0){
					statement.bindLong(1, flagArr.getInt(idx));
					statement.bindLong(2, typeArr.getInt(idx));
					statement.bindString(3, appids.get(idx).packageName);
					statement.execute();
					// Clearing the bindings lets the one compiled statement be reused for the next
					// package.
					statement.clearBindings();
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			DebugLog.warn();
			return false;
		} finally {
			statement.close();
			database.endTransaction();
		}
		return true;
	}

	/**
	 * An empty column name or package name makes this a no-op.
	 */
	private void updateLong(String field, String packageName, long value) {
		if (TextUtils.isEmpty(field)
				|| TextUtils.isEmpty(packageName)) {
			return;
		}
		String[] args = new String[]{packageName};
		ContentValues values = new ContentValues();
		values.put(field, value);
		database.update("p_index", values, "_p=?", args);
	}

	// The names PackageRecordManager calls, on this table.
	public final HashMap<String, AppRecord> loadAll() {
		return getAll();
	}

	public final void delete(String packageName) {
		deleteByPackage(packageName);
	}

	public final void updateFlags(String packageName, int flags) {
		setType(packageName, flags);
	}

	public final void updateRemovedTime(String packageName, long time) {
		setOrder(packageName, time);
	}

	public final void updateUidAndFlags(String packageName, int uid, int flags) {
		updateStatus(packageName, uid, flags);
	}

	public final void setIndexFlag(int uid, int i) {
		setFlag(uid, i);
	}

	public final void clearIndexFlag(int i) {
		clearFlag(i);
	}

	public final boolean saveRecords(List<PendingItem> appids, JSONArray flagArr, JSONArray typeArr) {
		return updateBatch(appids, flagArr, typeArr);
	}
}
