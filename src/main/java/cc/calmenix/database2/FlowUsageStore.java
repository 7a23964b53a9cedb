/*
 * Keeps per-uid, per-day network counters in the fc_usage table and monthly totals in monthinfo.
 * Each write for today first calls ensureUsageRow so the (uid, today) row exists, then adds to its
 * wifi or mobile flow or block column with an increment inside the SQL. archiveAndPrune folds
 * every row older than the current month into one monthinfo row and then deletes those rows, so
 * afterwards fc_usage holds only the current month. The _s column drives syncing: markRangeSynced
 * moves rows from 0 to 1, listUnsyncedRecords reads the rows at 1, and setSyncFlag moves the rows
 * at 1 to a given value. Every public method either is synchronized on this instance or calls one
 * that is.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.sync.UsageRecord;
import cc.calmenix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class FlowUsageStore extends BaseDao {

	public FlowUsageStore(SQLiteDatabase database) {
		super(database);
	}

	// flowType 1 adds to the wifi flow, 2 to the mobile flow
	private synchronized void addFlow(final int flowType, final String uid, final int value) {
		// Any flowType other than 1 or 2 leaves sql null, so the method returns below without
		// creating a row. The value is concatenated into the SQL as an int, while uid is bound as
		// an argument.
		String sql = null;
		switch (flowType) {
		case 1:
			sql = "UPDATE fc_usage SET _wf=_wf+" + value + " WHERE _u = ? AND _d = " + AppUtils.getCurrentDateInt();
			break;
		case 2:
			sql = "UPDATE fc_usage SET _mf=_mf+" + value + " WHERE _u = ? AND _d = " + AppUtils.getCurrentDateInt();
			break;
		}
		if (sql == null) {
			return;
		}
		// The UPDATE changes nothing when there is no row for today, so the row is created first.
		ensureUsageRow(uid);
		database.execSQL(sql, new Object[] {
			uid
		});
	}

	private synchronized void ensureUsageRow(final String uid) {
		// We need to ensure the record exists before flow update
		final String sql = "SELECT _u FROM fc_usage WHERE _u=? AND _d=" + AppUtils.getCurrentDateInt() + ";";
		final String[] args = {
			uid
		};
		// The date is inlined and uid is bound, so a row for another day does not count as
		// present.
		final Cursor cursor = database.rawQuery(sql, args);
		try {
			// Integer.valueOf throws NumberFormatException for a non-numeric uid, so only numeric
			// uid strings reach the insert.
			if (cursor == null || cursor.getCount() == 0) {
				// No flow record found, add a new one
				insertUsageRow(Integer.valueOf(uid));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private final synchronized void insertUsageRow(final int uid) {
		// Only _u and _d are set, so the counter columns start at the table's defaults.
		final ContentValues items = new ContentValues();
		items.put("_u", uid);
		items.put("_d", AppUtils.getCurrentDateInt());
		// A constraint failure is swallowed, which leaves any existing row as it is.
		try {
			database.insert("fc_usage", null, items);
		} catch (final SQLiteConstraintException e) {
			// the record already exists
		}
	}

	private final synchronized void archiveMonth(final int monthDate) {
		// An existing monthinfo row for monthDate makes this a no-op, so archiving twice never
		// overwrites or doubles the totals.
		if (hasMonth(monthDate)) {
			// Already exists
			return;
		}
		Long allWifiFlow = 0L;
		Long allMobileFlow = 0L;
		Long allWifiSave = 0L;
		Long allMobileSave = 0L;
		Long allWifiBlock = 0L;
		Long allMobileBlock = 0L;
		final String[] args = {
			String.valueOf(AppUtils.getFirstDayOfMonthDateInt())
		};
		// Sums every row, across all uids, dated before the first day of the current month; the
		// filter uses the current month, not monthDate.
		final Cursor cursor = database.rawQuery("SELECT _wf,_mf,_wb,_mb FROM fc_usage WHERE _d<?;", args);
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					allWifiFlow += cursor.getLong(0);
					allMobileFlow += cursor.getLong(1);
					allWifiBlock += cursor.getLong(2);
					allMobileBlock += cursor.getLong(3);
					// The two save totals are computed per row by AppUtils helpers from the wifi
					// and mobile block counts (_wb and _mb), which are cast to int first.
					allWifiSave += AppUtils.calcWeight((int) cursor.getLong(2));
					allMobileSave += AppUtils.getWeight((int) cursor.getLong(3));
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// _wflow and _cflow come from _wf and _mf, _wblock and _cblock from _wb and _mb, and the
		// two save totals are added alongside. _status is not set here; markMonthSettled sets it
		// to 1.
		final ContentValues items = new ContentValues();
		items.put("_month", monthDate);
		items.put("_wflow", allWifiFlow);
		items.put("_cflow", allMobileFlow);
		items.put("_wsave", allWifiSave);
		items.put("_csave", allMobileSave);
		items.put("_wblock", allWifiBlock);
		items.put("_cblock", allMobileBlock);
		try {
			database.insert("monthinfo", null, items);
		} catch (final SQLiteConstraintException e) {
			// the month record already exists
		}
	}

	/**
	 * Returns true when at least one monthinfo row carries this month value; the cursor is closed
	 * in every case.
	 */
	public final synchronized Boolean hasMonth(final int monthDate) {
		final String[] args = {
			String.valueOf(monthDate)
		};
		Boolean result = false;
		final Cursor cursor = database.rawQuery("SELECT _month FROM monthinfo WHERE _month=?;", args);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public final synchronized Long getTodayMobileFlow() {
		Long todayMobileFlow = 0L;
		final String[] args = {
			String.valueOf(AppUtils.getCurrentDateInt())
		};
		// Adds up _mf over all uids for today; with no rows the sum stays 0.
		final Cursor cursor = database.rawQuery("SELECT _mf FROM fc_usage WHERE _d=?;", args);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					todayMobileFlow += cursor.getLong(0);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return todayMobileFlow;
	}

	/**
	 * Moves every fc_usage row of oldUid to finalUid and merges the days both uids have. Both
	 * cursors are sorted by _d descending and walked like a merge: a staged day newer than the
	 * current existing day has no match and is relabelled; an equal day has its four counters
	 * added into the finalUid row, and the oldUid row is deleted; an older staged day only
	 * advances the existing cursor. Example: staged days 5, 3, 1 against existing days 4, 3. Day 5
	 * is relabelled; 3 < 4 advances the existing cursor to 3; day 3 merges and both cursors
	 * advance; the existing rows run out; the tail loop relabels day 1.
	 */
	public final synchronized void remapUid(final int oldUid, final int finalUid) {
		final String[] columns = new String[] {
			"_d", "_wb", "_mb", "_wf", "_mf"
		};
		Cursor stagedUsageCursor = null;
		Cursor existedUsageCursor = null;
		final String[] uidToChangeArgs = {
			oldUid + ""
		};
		final String[] finalUidToChangeArgs = {
			finalUid + ""
		};
		try {
			stagedUsageCursor = database.query("fc_usage", columns, "_u=?", uidToChangeArgs, null, null, "_d DESC", null);
			// If oldUid has no rows, there is nothing to move.
			if (stagedUsageCursor == null || stagedUsageCursor.getCount() == 0) {
				return;
			}
			existedUsageCursor = database.query("fc_usage", columns, "_u=?", finalUidToChangeArgs, null, null, "_d DESC", null);
			// If finalUid has no rows, there is nothing to merge, so a single UPDATE relabels
			// every oldUid row.
			if (existedUsageCursor == null || existedUsageCursor.getCount() == 0) {
				final String updateSql = "UPDATE fc_usage SET _u=" + finalUid + " WHERE _u=" + oldUid + ";";
				database.execSQL(updateSql);
				return;
			}
			stagedUsageCursor.moveToFirst();
			existedUsageCursor.moveToFirst();
			// Guard against runaway loops on unexpected data
			int remaining = 128;
			// The budget of 128 is shared by both loops. The 128th pass, counted across both,
			// throws IllegalArgumentException after that pass's write is done.
			while (!stagedUsageCursor.isAfterLast()) {
				boolean existedAhead = false;
				final int stagedTime = stagedUsageCursor.getInt(0);
				final int existedTime = existedUsageCursor.getInt(0);
				// Because the order is descending, an existing day smaller than stagedTime means
				// finalUid has no row for stagedTime, so relabelling cannot collide with one.
				if (stagedTime > existedTime) {
					// This row needs to update individually, since there is no duplicate to merge
					final String[] whereArgs = {
							oldUid + "", stagedTime + ""
					};
					final ContentValues items = new ContentValues();
					items.put("_u", finalUid);
					database.update("fc_usage", items, "_u=? AND _d=?", whereArgs);
					stagedUsageCursor.moveToNext();
				} else {
					if (stagedTime == existedTime) {
						final String[] whereArgs = {
								finalUid + "", existedTime + ""
						};
						final ContentValues items = new ContentValues();
						// Indexes 1 to 4 are _wb, _mb, _wf and _mf from the columns array; block
						// counts are summed as int and flows as long.
						items.put("_wb", stagedUsageCursor.getInt(1) + existedUsageCursor.getInt(1));
						items.put("_mb", stagedUsageCursor.getInt(2) + existedUsageCursor.getInt(2));
						items.put("_wf", stagedUsageCursor.getLong(3) + existedUsageCursor.getLong(3));
						items.put("_mf", stagedUsageCursor.getLong(4) + existedUsageCursor.getLong(4));
						database.update("fc_usage", items, "_u=? AND _d=?", whereArgs);
						final String[] deletingArgs = {
								oldUid + "", stagedTime + ""
						};
						database.delete("fc_usage", "_u=? AND _d=?", deletingArgs);
						stagedUsageCursor.moveToNext();
					}
					// This is set after a merge and also when stagedTime is older, so the existing
					// cursor moves on in every case except the relabel branch.
					existedAhead = true;
				}
				if (existedAhead) {
					existedUsageCursor.moveToNext();
					// Once the existing rows run out, no later staged day can match, so the tail
					// loop relabels the rest.
					if (existedUsageCursor.isAfterLast()) {
						break;
					}
				}
				if (--remaining == 0) {
					throw new IllegalArgumentException("Too Much records, please check");
				}
			}
			// Remaining staged rows have no counterpart, move them over
			while (!stagedUsageCursor.isAfterLast()) {
				final String[] whereArgs = {
						oldUid + "", stagedUsageCursor.getInt(0) + ""
				};
				final ContentValues items = new ContentValues();
				items.put("_u", finalUid);
				database.update("fc_usage", items, "_u=? AND _d=?", whereArgs);
				stagedUsageCursor.moveToNext();
				if (--remaining == 0) {
					throw new IllegalArgumentException("Too Much records, please check");
				}
			}
		} finally {
			if (stagedUsageCursor != null)
				stagedUsageCursor.close();
			if (existedUsageCursor != null)
				existedUsageCursor.close();
		}
	}

	public final synchronized void countMobileBlock(final String uid) {
		ensureUsageRow(uid);
		// Counts one blocked mobile event for uid today; the row is ensured first so the increment
		// has a target.
		final String sql = "UPDATE fc_usage SET _mb=_mb+1 WHERE _u = ? AND _d = " + AppUtils.getCurrentDateInt();
		database.execSQL(sql, new Object[] {
			uid
		});
	}

	public final synchronized void addWifiFlow(final String uid, final String value) {
		// Integer.parseInt throws NumberFormatException for a non-numeric value before anything is
		// written.
		addFlow(1, uid, Integer.parseInt(value));
	}

	public final synchronized Boolean isMonthSettled(final int monthDate) {
		final Cursor cursor = database.rawQuery("SELECT _status FROM monthinfo WHERE _month=?;", new String[] {
				String.valueOf(monthDate)
		});
		// A month with no monthinfo row reports true; otherwise any nonzero _status counts as
		// settled.
		Boolean result = true;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					result = cursor.getInt(0) == 0 ? false : true;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}

	public final synchronized Long getMonthMobileFlow() {
		Long flowMobile = 0L;
		// Sums _mf over all uids for the rows dated yesterday only, as given by
		// AppUtils.getYesterdayDateInt.
		final String[] RdAndArgs = {AppUtils.getYesterdayDateInt() + ""};
		final Cursor cursor = database.rawQuery("SELECT _mf FROM fc_usage WHERE _d=?;", RdAndArgs);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					flowMobile += cursor.getLong(0);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return flowMobile;
	}

	public final synchronized void markRangeSynced(final int beginRange, final int endRange) {
		final String[] where = {
				"0", "" + beginRange, "" + endRange
		};
		final ContentValues items = new ContentValues();
		items.put("_s", 1);
		// Only rows with _s at 0 and _d in the half-open range [beginRange, endRange) move to 1;
		// for example, begin 10 and end 13 touch days 10, 11 and 12.
		database.update("fc_usage", items, "_s=? AND _d>=? AND _d<?", where);
	}

	public final synchronized void countWifiBlock(final String uid) {
		ensureUsageRow(uid);
		final String sql = "UPDATE fc_usage SET _wb=_wb+1 WHERE _u = ? AND _d = " + AppUtils.getCurrentDateInt();
		database.execSQL(sql, new Object[] {
			uid
		});
	}

	public final synchronized void addMobileFlow(final String uid, final String value) {
		addFlow(2, uid, Integer.parseInt(value));
	}

	public final synchronized Integer getMonthMobileBlockCount() {
		Integer countMobileBlock = 0;
		final String[] RdAndArgs = {AppUtils.getYesterdayDateInt() + ""};
		// The same yesterday-only sum as getMonthMobileFlow, over _mb instead.
		final Cursor cursor = database.rawQuery("SELECT _mb FROM fc_usage WHERE _d=?;", RdAndArgs);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					countMobileBlock += cursor.getInt(0);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return countMobileBlock;
	}

	public final synchronized void markMonthSettled(final int monthDate) {
		final String sql = "UPDATE monthinfo SET _status=1 WHERE _month=" + monthDate + ";";
		database.execSQL(sql);
	}

	public final synchronized void archiveAndPrune() {
		// Archive last month
		archiveMonth(AppUtils.getLastMonthDateInt());
		// Remove old records, leave just this month in
		// database
		final String[] args = {
			String.valueOf(AppUtils.getFirstDayOfMonthDateInt())
		};
		// The delete must run after archiveMonth, because it removes the very rows archiveMonth
		// sums; in the reverse order the archive would hold zeros. The prune still runs when the
		// month was already archived.
		database.delete("fc_usage", "_d < ?", args);
	}

	public final synchronized Long[] getMonthCellularSummary(final int monthDate) {
		final Long[] result = {
				0L, 0L
		};
		final String[] RdAndArgs = {
			String.valueOf(monthDate)
		};
		final Cursor cursor = database.rawQuery("SELECT _cflow,_csave FROM monthinfo WHERE _month=?;", RdAndArgs);

		try {
			// Index 0 holds _cflow and index 1 holds _csave; both stay 0 unless exactly one row
			// matches.
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				result[0] = cursor.getLong(0);
				result[1] = cursor.getLong(1);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Get the usage summed up per uid.
	 */
	public final synchronized ArrayList<InstalledAppInfo> listAppUsage() {
		ArrayList<InstalledAppInfo> FlowUsageArray = new ArrayList<InstalledAppInfo>();
		// Gives one entry per uid with its totals over every stored day. The sums go to the
		// InstalledAppInfo setters in this order: _wb to the upload count, _mb to the download
		// count, _wf to the upload bytes, _mf to the download bytes.
		String sql = "SELECT _u, SUM(_wb), SUM(_mb), SUM(_wf), SUM(_mf) FROM fc_usage GROUP BY _u";
		final Cursor cursor = database.rawQuery(sql, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				InstalledAppInfo installedAppInfo = new InstalledAppInfo();
				installedAppInfo.setUid(cursor.getInt(0));
				installedAppInfo.setUploadCount(cursor.getInt(1));
				installedAppInfo.setDownloadCount(cursor.getInt(2));
				installedAppInfo.setUploadBytes(cursor.getLong(3));
				installedAppInfo.setDownloadBytes(cursor.getLong(4));
				FlowUsageArray.add(installedAppInfo);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return FlowUsageArray;
	}

	public final synchronized void setSyncFlag(final int syncFlag) {
		final String[] whereParams = new String[1];
		whereParams[0] = "1";
		final ContentValues items = new ContentValues();
		items.put("_s", syncFlag);
		// Rows with _s at 1, the ones listUnsyncedRecords returns, take the new flag; passing 1
		// changes nothing.
		database.update("fc_usage", items, "_s=?", whereParams);
	}

	public final synchronized List<UsageRecord> listUnsyncedRecords() {
		final List<UsageRecord> list = new ArrayList<UsageRecord>();
		final String[] columns = {
			"_u", "_d",
			"_wf", "_mf",
			"_wb", "_mb"
		};
		Cursor cursor = null;
		try {
			// Reads the _s=1 rows that markRangeSynced produced, in table order since no ORDER BY
			// is given. Each UsageRecord gets the uid, day, wifi flow, mobile flow, wifi block and
			// mobile block.
			cursor = database.query("fc_usage", columns, "_s=?", new String[] {
				"1"
			}, null, null, null);
			if (cursor == null || cursor.getCount() <= 0) return list;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				list.add(new UsageRecord(cursor.getInt(0), cursor.getInt(1),
										cursor.getLong(2), cursor.getLong(3),
										cursor.getInt(4), cursor.getInt(5)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	// The names CommandConnector and the appmanager classes call.
	public final void addWifiBlockRecord(String uid) {
		countWifiBlock(uid);
	}

	public final void addMobileBlockRecord(String uid) {
		countMobileBlock(uid);
	}

	public final void updateUid(int oldUid, int newUid) {
		remapUid(oldUid, newUid);
	}

	public final ArrayList<InstalledAppInfo> getAll() {
		return listAppUsage();
	}

	/** Startup: last month is archived and older rows dropped. */
	public final void load() {
		archiveAndPrune();
	}
}
