/*
 * Stores and compares update versions. Update records go through a DAO, and the previously
 * installed version name is kept in preferences. Version names are compared dot-separated part by
 * part, and callers use only the sign of the result.
 */
package cc.calmenix.update;

import android.content.Context;
import android.text.TextUtils;

import cc.calmenix.database.DaoManager;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

public class UpdateStore {

	/**
	 * A stored record that is not newer than the installed app is deleted as stale.
	 */
	public static Boolean hasPendingUpdate(Context context) {
		// 是否有需要更新的
		UpdateInfo updateInfo = loadUpdateInfo(context);
		if (updateInfo == null) {
			return false;
		}
		if (isNewerVersion(context, updateInfo.getVersion())) {
			return true;
		} else {
			clearUpdateInfo(context);
			return false;
		}
	}

	public static Boolean isNewerVersion(Context context, String newVersion) {
		String currentVersion = AppUtils.getVersionName(context);
		String msg = "New Version:" + newVersion + ", Current:" + currentVersion;
		DebugLog.info();
		// Newer means the installed version name is lower than newVersion, compared part by part.
		return compareVersions(currentVersion, newVersion) < 0;
	}

	/**
	 * Missing parts count as "0", so "1.2" equals "1.2.0". Numeric parts lose their leading zeros,
	 * keeping one digit, so "007" becomes "7" and "000" becomes "0". A longer number is then
	 * larger, so "1.10" vs "1.9" compares "10" to "9", and the length difference 1 makes the
	 * result positive. Non-numeric parts compare as plain strings.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c;
			if (x.matches("\\d+") && y.matches("\\d+")) {
				x = x.replaceFirst("^0+(?=\\d)", "");
				y = y.replaceFirst("^0+(?=\\d)", "");
				c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
			} else {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * The class-level lock serializes these DAO calls with loadUpdateInfo and clearUpdateInfo.
	 */
	public static synchronized void saveUpdateInfo(Context context,
			UpdateInfo updateInfo) {
		DaoManager.getInstance(context).getUpdateDao().save(updateInfo);
	}

	public static synchronized UpdateInfo loadUpdateInfo(Context context) {
		return DaoManager.getInstance(context).getUpdateDao().load();
	}

	public static synchronized void clearUpdateInfo(Context context) {
		DaoManager.getInstance(context).getUpdateDao().clear();
	}

	/**
	 * True only when the installed version is higher than the saved previous one; an empty saved
	 * value means no change.
	 */
	public static Boolean checkVersionChange(Context context) {
		String currV = AppUtils.getVersionName(context);
		String prevV = AppPrefs.getPrefLv(context);
		String msg = null;
		if (TextUtils.isEmpty(prevV)) {
			DebugLog.info();
			return false;
		} else {
			// Example: installed "2.1" against saved "2.0" gives a positive result, meaning the
			// app was upgraded.
			int result = compareVersions(currV, prevV);
			if (result > 0) {
				msg = "true previous is:" + prevV;
				DebugLog.info();
				return true;
			} else if (result == 0) {
				msg = "false previous is:" + prevV;
				DebugLog.info();
				return false;
			} else {
				msg = "CV:" + currV + ",PV:" + prevV;
				DebugLog.error();
				// A saved version higher than the installed one is discarded.
				AppPrefs.setPrefLv(context, "");
				return false;
			}
		}
	}

	public static void clearPreviousVersion(Context context) {
		AppPrefs.setPrefLv(context, "");
	}

	/**
	 * Records the installed version name so that checkVersionChange can later tell whether an
	 * upgrade happened.
	 */
	public static void savePreviousVersion(Context context) {
		String currV = AppUtils.getVersionName(context);
		AppPrefs.setPrefLv(context, currV);
	}
}
