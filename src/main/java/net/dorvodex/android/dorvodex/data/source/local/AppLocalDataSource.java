/*
 * Stores app records, per-day traffic counters and a cache flag in a local SQLite database reached
 * through the shared DbManager connection, and answers the AppDataSource calls on the caller's
 * thread. App rows in np_app are upserted by package name, and each write first queries for an
 * existing row. Traffic is kept twice: addAppFlow adds each amount into both np_appflow and
 * np_reportflow, keyed by package and day. reportAppFlow deletes report rows from a start day
 * onward. Days are formatted as yyyyMMdd for matching, and install, uninstall and refresh requests
 * throw instead of being handled.
 */
package net.dorvodex.android.dorvodex.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.google.gdata.util.common.base.Preconditions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.dorvodex.android.dorvodex.data.AppFlow;
import net.dorvodex.android.dorvodex.data.AppInfo;
import net.dorvodex.android.dorvodex.data.source.AppDataSource;

public class AppLocalDataSource implements AppDataSource {
    /**
     * The single shared instance is volatile, so the double-checked lock in getInstance publishes
     * a fully built object to other threads.
     */
    private static volatile AppLocalDataSource INSTANCE;

    private DbManager mDbManager;

    /**
     * Key of the np_cache row that reportAppList writes once the app list has been stored.
     */
    private static String CACHE_APP_UPLOAD = "cache_app_upload";

    /**
     * The constructor is private, so instances come only from getInstance, and a null context
     * fails here before DbManager is reached.
     */
    private AppLocalDataSource(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        mDbManager = DbManager.getInstance(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AppLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppLocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }


    @Override
    public void loadAppInfoList(@NonNull LoadAppInfoListCallback callback) {
        // queryAllAppInfo returns null, not an empty list, when np_app has no rows, so an empty
        // table reaches the callback as onLoadFailed.
        List<AppInfo> appInfoList = queryAllAppInfo();
        if (appInfoList != null) {
            callback.onAppInfoListLoaded(appInfoList);
        } else {
            callback.onLoadFailed();
        }
    }

    @Override
    public void loadAppInfo(String packageName, @NonNull LoadAppInfoCallback callback) {
        // A package with no stored row is reported through onLoadFailed.
        AppInfo appInfo = queryAppInfoByPkgName(packageName);
        if (appInfo != null) {
            callback.onAppInfoLoaded(appInfo);
        } else {
            callback.onLoadFailed();
        }
    }

    @Override
    public void reportAppFlow(int days) {
        // Counts back the given number of days from now; for days = 7 the start is the same clock
        // time seven days earlier, and only its day survives formatting.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 0 - days);
        Date startDate = calendar.getTime();

        // 1. delete report by range
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String dateStr = sdf.format(startDate);
        if (dateStr == null) {
            dateStr = "0";
        }
        SQLiteDatabase db = mDbManager.getDataBase();
        String whereClause = "date>=?";
        String[] whereArgs = new String[]{dateStr};
        // Removes every report row dated on or after the start day, so only older days remain in
        // np_reportflow.
        db.delete("np_reportflow", whereClause, whereArgs);
    }

    @Override
    public void addAppFlow(String packageName, long flow, boolean isWifi) {
        Date date = new Date();
        // Looks up the np_appflow row for this package and today, where today is the yyyyMMdd form
        // of the current date.
        AppFlow appFlow = queryAppFlow(packageName, date);

        // INSERT or UPDATE
        if (appFlow == null) {
            // The first traffic of the day creates the row with only the counter for this network
            // set from flow.
            appFlow = new AppFlow();
            appFlow.setPackageName(packageName);
            appFlow.setDate(date);
            if (isWifi) {
                appFlow.setWifi(flow);
            } else {
                appFlow.setCellular(flow);
            }
            insertAppFlow(appFlow);
        } else {
            // Adds to the running total; with 500 stored on Wi-Fi and flow 200, the row is updated
            // to 700 and the cellular count is untouched.
            if (isWifi) {
                appFlow.setWifi(appFlow.getWifi() + flow);
            } else {
                appFlow.setCellular(appFlow.getCellular() + flow);
            }
            updateAppFlow(appFlow);
        }

        // try insert || update report flow
        AppFlow reportFlow = queryReportFlow(packageName, date);
        // The same amount is accumulated a second time into np_reportflow, the table that
        // reportAppFlow prunes, while np_appflow is not pruned here.
        if (reportFlow == null) {
            reportFlow = new AppFlow();
            reportFlow.setPackageName(packageName);
            reportFlow.setDate(date);

            if (isWifi) {
                reportFlow.setWifi(flow);
            } else {
                reportFlow.setCellular(flow);
            }
            insertReportFlow(reportFlow);
        } else {
            if (isWifi) {
                reportFlow.setWifi(reportFlow.getWifi() + flow);
            } else {
                reportFlow.setCellular(reportFlow.getCellular() + flow);
            }
            updateReportFlow(reportFlow);
        }
    }

    @Override
    public void removeAppInfo(String packageName) {
        // Removal does not delete the row: it sets the black-list flag and writes the record back.
        // A package with no row is ignored.
        AppInfo appInfo = queryAppInfoByPkgName(packageName);
        if (appInfo != null) {
            appInfo.setOnBlackList(true);
            saveAppInfo(appInfo);
        }
    }

    @Override
    public void saveAppInfo(AppInfo info) {

        // check insert or update
        SQLiteDatabase db = mDbManager.getDataBase();
        // Booleans are put as ContentValues booleans, which SQLite stores as 1 or 0 in the INTEGER
        // columns; the query methods read them back with getInt != 0.
        ContentValues values = new ContentValues();

        values.put("package_name", info.getPackageName());
        values.put("app_name", info.getAppName());
        values.put("app_uid", info.getAppUid());
        values.put("is_boost", info.isBoost());
        values.put("is_advice", info.isRecommend());
        values.put("is_on_black_list", info.isOnBlackList());


        // Chooses update or insert by asking whether a row with this package name already exists;
        // the update rewrites every listed column of all matching rows.
        if (queryAppInfoByPkgName(info.getPackageName()) != null) {
            // update
            String whereClause = "package_name=?";
            String[] whereArgs = new String[]{info.getPackageName()};
            db.update("np_app", values, whereClause, whereArgs);
        } else {
            // insert
            db.insert("np_app", null, values);
        }
    }

    @Override
    public void reportAppList(List<AppInfo> appList) {
        // Runs only once: after the first call writes the np_cache marker, every later call is
        // skipped even if appList has changed.
        if (!isAppListUploaded()) {
            // insert record
            for (AppInfo info : appList) {
                saveAppInfo(info);
            }

            SQLiteDatabase db = mDbManager.getDataBase();
            ContentValues values = new ContentValues();
            values.put("key", CACHE_APP_UPLOAD);
            values.put("value", true);
            // The marker is written after all apps are saved, so isAppListUploaded turns true only
            // once the loop has finished.
            db.insert("np_cache", null, values);
        }
    }

    @Override
    public void reportAppSettings(String packageName, boolean isBoost) {
        // update only when the app is already stored
        SQLiteDatabase db = mDbManager.getDataBase();
        ContentValues values = new ContentValues();
        // Only is_boost is written and the other columns keep their values; with no stored row for
        // the package nothing changes.
        values.put("is_boost", isBoost);

        if (queryAppInfoByPkgName(packageName) != null) {
            // update
            String whereClause = "package_name=?";
            String[] whereArgs = new String[]{packageName};
            db.update("np_app", values, whereClause, whereArgs);
        }
    }

    @Override
    public void reportAppInstall(String packageName) {
        // The local source has no handling for this request, so any call throws
        // IllegalAccessError.
        throw new IllegalAccessError();
    }

    @Override
    public void reportAppUninstall(String packageName) {
        // Uninstall reports are refused the same way, by throwing on every call.
        throw new IllegalAccessError();
    }

    @Override
    public void refreshAppList() {
        throw new IllegalAccessError();
    }

    /**
     * @return Pair<Long, Long> first ==> cellular, second ==> wifi
     */
    public Pair<Long, Long> queryAppFlowFromDate(String packageName, Date fromDate) {
        // Sums start at zero, so a package with no rows since fromDate yields a pair of zeros
        // rather than null.
        long cellular = 0;
        long wifi = 0;

        // 1. construct where clause
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String dateStr = sdf.format(fromDate);
        if (dateStr == null) {
            dateStr = "0";
        }

        // 2. query range flow info
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = new String[]{"cellular", "wifi"};
        String selection = "date>=?"
                        + " AND "
                        + "package_name=?";
        String[] selectionArgs = new String[]{dateStr, packageName};
        // Every np_appflow row for the package dated on or after fromDate is added up; with
        // cellular values of 100 and 300 in two rows, the first value is 400.
        Cursor c = db.query("np_appflow", columns, selection, selectionArgs, null, null, null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                cellular += c.getLong(c.getColumnIndex("cellular"));
                wifi += c.getLong(c.getColumnIndex("wifi"));
            }
        }

        if (c != null) {
            c.close();
        }

        Pair<Long, Long> flowPair = new Pair<>(cellular, wifi);
        return flowPair;
    }

    public boolean isAppListUploaded() {
        boolean result = false;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = new String[]{"value"};
        String selection = "key=?";
        String[] selectionArgs = new String[]{CACHE_APP_UPLOAD};
        Cursor c = db.query("np_cache", columns, selection, selectionArgs, null, null, null);

        // Any row with this key counts as uploaded, whatever its value column holds.
        if (c != null && c.getCount() > 0) {
            result = true;
        }

        if (c != null) {
            c.close();
        }

        return result;
    }

    public List<AppFlow> queryReportFlowByDays(int days) {
        // Unlike queryAllAppInfo, this returns an empty list rather than null when nothing
        // matches.
        List<AppFlow> reportFlowList = new ArrayList<>();

        // 1. construct where clause
        Calendar calendar = Calendar.getInstance();
        // The window starts the given number of days before now, and rows dated on or after that
        // day are returned, the same range that reportAppFlow deletes.
        calendar.add(Calendar.DAY_OF_YEAR, 0 - days);
        Date startDate = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String dateStr = sdf.format(startDate);
        if (dateStr == null) {
            dateStr = "0";
        }

        // 2. query
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = new String[]{"date",
                                        "package_name",
                                        "cellular",
                                        "wifi"};
        String selection = "date>=?";
        String[] selectionArgs = new String[]{dateStr};
        Cursor c = db.query("np_reportflow", columns, selection, selectionArgs, null, null, null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                int dateInt = c.getInt(c.getColumnIndex("date"));
                String packageName = c.getString(c.getColumnIndex("package_name"));
                long cellular = c.getLong(c.getColumnIndex("cellular"));
                long wifi = c.getLong(c.getColumnIndex("wifi"));

                AppFlow appFlow = new AppFlow();
                appFlow.setPackageName(packageName);
                // The date column is read as an int and handed to AppFlow's int setter rather than
                // parsed from text.
                appFlow.setDate(dateInt);
                appFlow.setWifi(wifi);
                appFlow.setCellular(cellular);

                reportFlowList.add(appFlow);
            }
        }

        if (c != null) {
            c.close();
        }

        return reportFlowList;
    }

    /**
     * Reads every np_app row into AppInfo objects; the list stays null when the cursor is null or
     * empty, and loadAppInfoList treats that as failure.
     */
    private List<AppInfo> queryAllAppInfo() {
        List<AppInfo> appInfoList = null;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = new String[]{"package_name", "app_name", "app_uid", "is_boost", "is_advice", "is_on_black_list"};
        Cursor c = db.query("np_app", columns, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            appInfoList = new ArrayList<>();
            while (c.moveToNext()) {
                AppInfo info = new AppInfo();
                info.setPackageName(c.getString(c.getColumnIndex("package_name")));
                info.setAppName(c.getString(c.getColumnIndex("app_name")));
                info.setAppUid(c.getInt(c.getColumnIndex("app_uid")));
                // Flags stored as 1 or 0 become true for any non-zero value.
                info.setBoost(c.getInt(c.getColumnIndex("is_boost")) != 0);
                info.setRecommend(c.getInt(c.getColumnIndex("is_advice")) != 0);
                info.setOnBlackList(c.getInt(c.getColumnIndex("is_on_black_list")) != 0);
                appInfoList.add(info);
            }
        }

        if (c != null) {
            c.close();
        }

        return appInfoList;
    }

    /**
     * Returns null when no row matches, and if several rows share the name only the first is read.
     * load, remove, save and reportAppSettings use this result to decide whether a record exists.
     */
    private AppInfo queryAppInfoByPkgName(String packageName) {
        AppInfo appInfo = null;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = new String[]{"package_name", "app_name", "app_uid", "is_boost", "is_advice", "is_on_black_list"};
        String selection = "package_name=?";
        String[] selectionArgs = new String[]{packageName};
        Cursor c = db.query("np_app", columns, selection, selectionArgs, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            appInfo = new AppInfo();

            appInfo.setPackageName(c.getString(c.getColumnIndex("package_name")));
            appInfo.setAppName(c.getString(c.getColumnIndex("app_name")));
            appInfo.setAppUid(c.getInt(c.getColumnIndex("app_uid")));
            appInfo.setBoost(c.getInt(c.getColumnIndex("is_boost")) != 0);
            appInfo.setRecommend(c.getInt(c.getColumnIndex("is_advice")) != 0);
            appInfo.setOnBlackList(c.getInt(c.getColumnIndex("is_on_black_list")) != 0);
        }

        if (c != null) {
            c.close();
        }

        return appInfo;
    }

    /**
     * Reads today's counters for one package from np_appflow and returns null when no row exists,
     * which makes addAppFlow insert instead of update.
     */
    private AppFlow queryAppFlow(String packageName, Date date) {
        AppFlow appFlow = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String dateStr = sdf.format(date);
        if (dateStr == null) {
            dateStr = "";
        }

        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = new String[]{"package_name", "date", "cellular", "wifi"};
        String selection = "package_name=? AND date=?";
        String[] selectionArgs = new String[]{packageName, "" + dateStr};
        Cursor c = db.query("np_appflow", columns, selection, selectionArgs, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            appFlow = new AppFlow();
            // The package name is taken from the argument, not the cursor, because the selection
            // already fixed it.
            appFlow.setPackageName(packageName);
            appFlow.setDate(c.getInt(c.getColumnIndex("date")));
            appFlow.setCellular(c.getLong(c.getColumnIndex("cellular")));
            appFlow.setWifi(c.getLong(c.getColumnIndex("wifi")));
        }

        if (c != null) {
            c.close();
        }

        return appFlow;
    }

    private void insertAppFlow(AppFlow appFlow) {
        SQLiteDatabase db = mDbManager.getDataBase();
        ContentValues values = new ContentValues();
        values.put("package_name", appFlow.getPackageName());
        values.put("date", appFlow.getDateInt());
        values.put("wifi", appFlow.getWifi());
        values.put("cellular", appFlow.getCellular());
        db.insert("np_appflow", null, values);
    }

    /**
     * Only the two counters are rewritten; the row is found by package name and by the day from
     * getDateInt turned into text.
     */
    private void updateAppFlow(AppFlow appFlow) {
        SQLiteDatabase db = mDbManager.getDataBase();
        ContentValues values = new ContentValues();
        values.put("wifi", appFlow.getWifi());
        values.put("cellular", appFlow.getCellular());

        String whereClause = "package_name=? AND "
                                + "date=?";
        String[] whereArgs = new String[]{appFlow.getPackageName(), ""+appFlow.getDateInt()};

        db.update("np_appflow", values, whereClause, whereArgs);
    }

    /**
     * Same lookup as queryAppFlow but against np_reportflow, whose rows can disappear through
     * reportAppFlow, so a null here simply starts a fresh report row.
     */
    private AppFlow queryReportFlow(String packageName, Date date) {
        AppFlow appFlow = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String dateStr = sdf.format(date);
        if (dateStr == null) {
            dateStr = "";
        }

        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = new String[]{"package_name", "date", "cellular", "wifi"};
        String selection = "package_name=? AND date=?";
        String[] selectionArgs = new String[]{packageName, "" + dateStr};
        Cursor c = db.query("np_reportflow", columns, selection, selectionArgs, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            appFlow = new AppFlow();
            appFlow.setPackageName(packageName);
            appFlow.setDate(c.getInt(c.getColumnIndex("date")));
            appFlow.setCellular(c.getLong(c.getColumnIndex("cellular")));
            appFlow.setWifi(c.getLong(c.getColumnIndex("wifi")));
        }

        if (c != null) {
            c.close();
        }

        return appFlow;
    }

    private void insertReportFlow(AppFlow appFlow) {
        SQLiteDatabase db = mDbManager.getDataBase();
        ContentValues values = new ContentValues();
        values.put("package_name", appFlow.getPackageName());
        values.put("date", appFlow.getDateInt());
        values.put("wifi", appFlow.getWifi());
        values.put("cellular", appFlow.getCellular());
        db.insert("np_reportflow", null, values);
    }

    /**
     * Mirror of updateAppFlow for np_reportflow, and the counters are replaced with the totals
     * addAppFlow has already summed.
     */
    private void updateReportFlow(AppFlow appFlow) {
        SQLiteDatabase db = mDbManager.getDataBase();
        ContentValues values = new ContentValues();
        values.put("wifi", appFlow.getWifi());
        values.put("cellular", appFlow.getCellular());

        String whereClause = "package_name=? AND "
                                + "date=?";
        String[] whereArgs = new String[]{appFlow.getPackageName(), ""+appFlow.getDateInt()};

        db.update("np_reportflow", values, whereClause, whereArgs);
    }

}
