/*
 * Keeps per-package settings in the appinfo table: package id, name, a hash of the id, uid,
 * network type, an allowed value and an accumulated foreground amount. Readers look rows up by
 * package id and return a default when none matches. Several writers select rows by uid instead,
 * so every row sharing that uid changes together. Batch network-type changes run in one
 * transaction, and the wrappers at the end forward to the synchronized methods under a second set
 * of names.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cc.calmenix.appmanager.InstalledAppInfo;

import java.util.HashMap;
import java.util.List;

public final class AppInfoDao extends BaseDao {
	public AppInfoDao(final SQLiteDatabase database) {
		super(database);
	}

	/**
	 * Returns the appuid of the first matching row, or 0 when the package has no row.
	 */
	public final synchronized int getUid(String packageName) {
		int uid = 0;
		Cursor cursor = null;
		try {
			String[] args = new String[]{packageName};
			cursor = database.query("appinfo",
					new String[]{"appuid"}, "appid =?",
					args, null, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				uid = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uid;
	}

	/**
	 * Builds a map from appid to InstalledAppInfo, with status read from appnettype, allowed from
	 * accp and quota from front. The do-while runs only when the cursor has at least one row, so
	 * an empty table yields an empty map.
	 */
	public final synchronized HashMap<String, InstalledAppInfo> getAllApps() {
		Cursor cursor = null;
		HashMap<String, InstalledAppInfo> results = new HashMap<>();
		try {
			final String[] fetchFields = {"appid", "appname", "appidhash", "appuid", "appnettype", "accp", "front"};
			cursor = database.query("appinfo", fetchFields, null, null, null, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					InstalledAppInfo entry = new InstalledAppInfo();
					String appid = cursor.getString(0);
					entry.setPackageName(appid);
					entry.setAppName(cursor.getString(1));
					entry.setUid(cursor.getInt(3));
					entry.setStatus(cursor.getInt(4));
					entry.setAllowed(cursor.getInt(5));
					entry.setQuota(cursor.getLong(6));
					results.put(appid, entry);
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	public final synchronized int getAccp(String v) {
		int result = 0;
		Cursor cursor = null;
		try {
			String[] fetchFields = {"accp"};
			String[] args = {v};
			cursor = database.query("appinfo", fetchFields, "appid=?", args, null, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Starts from -1, so a missing package reads as -1 rather than 0; getAccp above uses 0 as its
	 * default instead.
	 */
	public final synchronized int getNetType(String v) {
		int rt = -1;
		Cursor cursor = null;
		try {
			String[] fetchFields = {"appnettype"};
			String[] args = {v};
			cursor = database.query("appinfo", fetchFields, "appid=?", args, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				rt = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rt;
	}

	/**
	 * Matches on uid, not package id, so all packages stored under the same uid receive the same
	 * accp value.
	 */
	public final synchronized void updateAccp(InstalledAppInfo v) {
		String[] args = new String[]{v.getUid() + ""};
		ContentValues values = new ContentValues();
		values.put("accp", v.getAllowed());
		database.update("appinfo", values, "appuid=?", args);
	}

	/**
	 * Zero or negative amounts and empty package names are ignored; otherwise front grows by
	 * quota, for example 120 plus 30 gives 150. Quota is written into the SQL as a long literal
	 * and only the package id is bound.
	 */
	public final synchronized void addFront(String packageName, long quota) {
		if (0 >= quota
				|| TextUtils.isEmpty(packageName)) {
			return;
		}
		String sql = "UPDATE appinfo SET front=front+"
				+ quota
				+ " WHERE appid=?"
				+ ";";
		database.execSQL(sql, new Object[]{packageName});
	}

	public final synchronized void insertApp(InstalledAppInfo appInfo) {
		ContentValues values = new ContentValues();
		values.put("appid", appInfo.getPackageName());
		values.put("appname", appInfo.getAppName());
		// appidhash holds String.hashCode of the package name, so it is derived here rather than
		// taken from the caller.
		values.put("appidhash", appInfo.getPackageName().hashCode());
		values.put("appuid", appInfo.getUid());
		values.put("appnettype", appInfo.getStatus());
		// accp and front are not set on insert, and a constraint violation from the insert is
		// dropped without logging.
		try {
			database.insert("appinfo", null, values);
		} catch (SQLiteConstraintException e) {
		}
	}

	public final synchronized void updateNetType(InstalledAppInfo app, int type) {
		ContentValues values = new ContentValues();
		values.put("appnettype", type);
		String[] args = {app.getUid() + ""};
		database.update("appinfo", values, "appuid=?", args);
	}

	/**
	 * Changes appuid to old only where it is still cur; for example updateUid(pkg, 10050, 10060)
	 * sets 10060 only on a row that had 10050. updatePackageUid passes its oldUid as cur and its
	 * newUid as old.
	 */
	public final synchronized void updateUid(String packageName, int cur, int old) {
		String sql = "UPDATE appinfo SET appuid=" + old
				+ " WHERE appid=?"
				+ " AND appuid=" + cur + ";";
		database.execSQL(sql, new Object[]{packageName});
	}

	/**
	 * Runs one updateNetType per app inside a single transaction, and the nested synchronized call
	 * re-enters the same monitor. An exception skips setTransactionSuccessful, so endTransaction
	 * rolls back all the updates.
	 */
	public final synchronized void updateNetTypeBatch(List<InstalledAppInfo> appInfos, int type) {
		try {
			database.beginTransaction();
			for (InstalledAppInfo appInfo : appInfos) {
				this.updateNetType(appInfo, type);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// The names the appmanager classes call. The policy and the stored status are both appnettype
	// (-1 when the package has no row).
	public final int getPolicy(String packageName) {
		return getNetType(packageName);
	}

	public final int getStatus(String packageName) {
		return getNetType(packageName);
	}

	public final void setPolicy(InstalledAppInfo app, int policy) {
		updateNetType(app, policy);
	}

	public final void setPolicy(List<InstalledAppInfo> apps, int policy) {
		updateNetTypeBatch(apps, policy);
	}

	public final int getAllowed(String packageName) {
		return getAccp(packageName);
	}

	public final void setAllowed(InstalledAppInfo app) {
		updateAccp(app);
	}

	public final void insert(InstalledAppInfo app) {
		insertApp(app);
	}

	public final HashMap<String, InstalledAppInfo> getPackageMap() {
		return getAllApps();
	}

	public final void updatePackageUid(String packageName, int oldUid, int newUid) {
		updateUid(packageName, oldUid, newUid);
	}

	public final void addForegroundTime(String packageName, long time) {
		addFront(packageName, time);
	}
}
