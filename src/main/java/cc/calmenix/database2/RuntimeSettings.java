/*
 * Reads and writes string settings in the runtime key/value table, one row per _key holding its
 * _value. getSetting returns null for a missing key. updateSetting only changes an existing row,
 * while putSetting also inserts one, so a key written through updateSetting must already have a
 * row for the write to take effect. Typed getters parse the stored text, and the id lists are
 * stored as numbers joined by "&&".
 */
package cc.calmenix.database2;

import cc.calmenix.util.UrlConfig;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class RuntimeSettings extends BaseDao {

	public RuntimeSettings(SQLiteDatabase database) {
		super(database);
	}

	private void updateSetting(String key, String value) {
		final ContentValues values = new ContentValues();
		values.put("_value", value);
		final String[] whereParams = {
			key
		};
		// Updates zero rows, without any error, when the key is absent.
		database.update("runtime", values, "_key=?", whereParams);
	}

	private String getSetting(String key) {
		String value = null;
		final String[] RdAndArgs = {
			key
		};
		final Cursor cursor = database.query("runtime", new String[] {
			"_value"
		}, "_key =?", RdAndArgs, null, null, null, null);
		try {
			// The first matching row wins; the value stays null when there is none.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				value = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	public final synchronized Integer nextUid() {
		// Returns the stored counter and advances it: a stored 7 is written back as 8, and 7 is
		// returned. A missing _uid makes Integer.valueOf throw NumberFormatException before
		// anything is written.
		Integer nextUid = Integer.valueOf(getSetting("_uid")) + 1;
		final ContentValues items = new ContentValues();
		items.put("_value", nextUid.toString());
		database.update("runtime", items, "_key =?", new String[] {
			"_uid"
		});
		return nextUid - 1;
	}

	public final synchronized void setFcDay(int day) {
		updateSetting("fcd", day + "");
	}

	public final synchronized void setPreviousVersion(String version) {
		updateSetting("_pv", version);
	}

	public final synchronized String getPreviousVersion() {
		return getSetting("_pv");
	}

	public final synchronized void setPromotionFlag(int flags) {
		updateSetting("_prf", flags + "");
	}

	public final synchronized void setBlockedIds(String ids) {
		updateSetting("_b", ids);
	}

	public final synchronized int getFcDay() {
		// Throws NumberFormatException when fcd is missing or not a number; setFcDay can only
		// change it if its row already exists.
		return Integer.parseInt(getSetting("fcd"));
	}

	public final synchronized void setSyncedIds(String ids) {
		updateSetting("_s", ids);
	}

	public final synchronized List<Integer> getBlockedIds() {
		String ids;
		final List<Integer> list = new ArrayList<Integer>();
		final String blockedIds = getSetting("_b");
		if (TextUtils.isEmpty(blockedIds)) return list;
		// Unparsable pieces are skipped, so "3&&x&&5" gives [3, 5]; empty or missing text gives an
		// empty list.
		final String[] idArray = blockedIds.split("&&");
		for (int i = 0; i < idArray.length; i++) {
			ids = idArray[i];
			try {
				list.add(Integer.parseInt(ids));
			} catch (Exception e) {
			}
		}
		return list;
	}

	public final synchronized void setPendingUpdate(String json) {
		updateSetting("_piu", json);
	}

	public final synchronized List<Integer> getSyncedIds() {
		String ids;
		final List<Integer> list = new ArrayList<Integer>();
		final String syncedIds = getSetting("_s");
		if (TextUtils.isEmpty(syncedIds)) return list;
		// Uses the same "&&" format and skipping as getBlockedIds, on the _s key.
		final String[] idArray = syncedIds.split("&&");
		for (int i = 0; i < idArray.length; i++) {
			ids = idArray[i];
			try {
				list.add(Integer.parseInt(ids));
			} catch (Exception e) {
			}
		}
		return list;
	}

	public final synchronized void setPendingStatus(String json) {
		updateSetting("_pst", json);
	}

	public final synchronized String getPendingUpdate() {
		return getSetting("_piu");
	}

	public final synchronized String getPendingStatus() {
		return getSetting("_pst");
	}

	public final synchronized int getPromotionFlag() {
		int promoFlag = 0;
		try {
			// A missing or non-numeric value leaves the flag at 0.
			promoFlag = Integer.parseInt(getSetting("_prf"));
		} catch (Exception e) {
		}
		return promoFlag;
	}

	/** Writes a runtime value, adding the row when the key has none. */
	private void putSetting(String key, String value) {
		final ContentValues values = new ContentValues();
		values.put("_value", value);
		// update returns the number of rows changed; 0 means the key has no row, so the key is
		// added to the same values and inserted.
		if (database.update("runtime", values, "_key=?", new String[] {key}) == 0) {
			values.put("_key", key);
			database.insert("runtime", null, values);
		}
	}

	// The names the package, square and purchase classes call.
	public final int getNotifyFlag() {
		return getPromotionFlag();
	}

	public final List<Integer> getRestrictedUids() {
		return getBlockedIds();
	}

	public final List<Integer> getLimitedUids() {
		return getSyncedIds();
	}

	public final void updateRestricted(String ids) {
		setBlockedIds(ids);
	}

	public final void updateLimited(String ids) {
		setSyncedIds(ids);
	}

	/** Base of the promotion images; the server's root images folder until one is stored. */
	public final synchronized String getImageBaseUrl() {
		String url = getSetting("_img");
		// An empty stored value counts as unset, the same as null.
		return TextUtils.isEmpty(url) ? UrlConfig.rootUrl + "images" : url;
	}

	public final synchronized String getNotifyUrl() {
		return getSetting("_ntu");
	}

	public final synchronized void setNotifyUrl(String url) {
		putSetting("_ntu", url);
	}

	public final synchronized void setCount(int count) {
		putSetting("_cnt", String.valueOf(count));
	}

	public final synchronized String getStamp() {
		// no stamp yet: nothing synced, every promotion of the server is newer
		final String stamp = getSetting("_stp");
		return stamp == null ? "0" : stamp;
	}

	public final synchronized void setStamp(String stamp) {
		putSetting("_stp", stamp);
	}

	public final synchronized void setChangeCount(int count) {
		putSetting("_chc", String.valueOf(count));
	}

	public final synchronized void setDeviceCode(String code) {
		putSetting("_dvc", code);
	}

	/** Whether lang is the stored language; a different one is stored for the next call. */
	public final synchronized boolean hasLanguage(int lang) {
		String value = String.valueOf(lang);
		// equals on the stored value handles null, so the first call stores lang and returns
		// false.
		if (value.equals(getSetting("_lang"))) {
			return true;
		}
		putSetting("_lang", value);
		return false;
	}
}
