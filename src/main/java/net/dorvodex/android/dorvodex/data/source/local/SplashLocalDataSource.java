/*
 * Keeps a single splash record in the splash_info table of the DbManager database.
 * updateSplashData replaces whatever is stored by deleting all rows and then inserting the new
 * record, and getSplashInfoCallback reads the first row back. updateShowNum changes show_num on
 * the row whose project id matches that first row. splashInfoToValues and cursorToSplashInfo are
 * the two directions of one column mapping, so a field added to one must be added to the other.
 * Download and picture operations are not handled here and throw.
 */
package net.dorvodex.android.dorvodex.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.data.SplashInfo;
import net.dorvodex.android.dorvodex.data.source.SplashDataSource;

public class SplashLocalDataSource implements SplashDataSource {
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile SplashLocalDataSource INSTANCE = null;
    private DbManager mDbManager;

    private SplashLocalDataSource(@NonNull Context context){
        mDbManager = DbManager.getInstance(context);
    }

    /**
     * Only the context of the first call is used; later contexts are ignored.
     */
    public static SplashLocalDataSource getInstance(@NonNull Context context){
        if(INSTANCE == null){
            synchronized (SplashLocalDataSource.class){
                if(INSTANCE == null){
                    INSTANCE = new SplashLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void getSplashInfoCallback(@NonNull LoadSplashInfoCallback callback) {
        SplashInfo info = querySplashInfo();
        if(info != null){
            callback.onSplashInfoLoaded(info);
        }else{
            // -41 reports that the table holds no record.
            callback.onFailed(-41, "Not Found from Database", null);
        }
    }

    @Override
    public void updateSplashData(@NonNull SplashInfo newSplashInfo) {
        SplashInfo oldInfo = querySplashInfo();
        if(oldInfo != null){
            // Clearing empties the whole table, so at most one record remains after the insert.
            clearSplashData();
        }
        insertSplashInfo(newSplashInfo);
    }

    @Override
    public void clearSplashData() {
        // A null where clause deletes every row.
        mDbManager.getDataBase().delete("splash_info", null, null);
    }

    @Override
    public void setUpdateData(@NonNull Context context, @NonNull String fileName, boolean isRefresh) {
        throw new IllegalAccessError();
    }

    @Override
    public void downPicture(@NonNull Context context, @NonNull String url) {
        throw new IllegalAccessError();
    }

    @Override
    public void updateShowNum(int howTime) {
        SQLiteDatabase db = mDbManager.getDataBase();
        SplashInfo info = querySplashInfo();
        // Nothing is updated when no record is stored.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("show_num", howTime);
            String whereClause = "project_id" + "=?";
            String[] whereArgs = {"" + info.getProjectId()};
            // The row is matched by the project id of the first row read.
            db.update("splash_info", values, whereClause, whereArgs);
        }
    }

    /**
     * 从数据库中取出Splash记录
     */
    private SplashInfo querySplashInfo(){
        SplashInfo info = null;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = {"project_id", "article_url", "show_time", "show_num", "version", "is_pass", "goto_url"};
        // There is no selection or order, so if several rows exist, the first one returned is
        // used.
        Cursor c = db.query("splash_info", columns, null, null, null, null, null);
        if(c != null && c.getCount()>0){
            c.moveToFirst();
            info = cursorToSplashInfo(c);
        }
        if(c != null){
            c.close();
        }
        return info;
    }

    /**
     * 插入Splash记录到数据库中
     */
    private void insertSplashInfo(SplashInfo splashInfo){
        SQLiteDatabase db = mDbManager.getDataBase();
        ContentValues values = splashInfoToValues(splashInfo);
        db.insert("splash_info", null, values);
    }

    /**
     * SplashInfo转ContentValues
     */
    private ContentValues splashInfoToValues(SplashInfo splashInfo){
        ContentValues values = new ContentValues();
        values.put("project_id", splashInfo.getProjectId());
        // downUrl is stored in article_url and downUrlMd5 in version; cursorToSplashInfo reads
        // them back with the same pairing.
        values.put("article_url", splashInfo.getDownUrl());
        values.put("show_time", splashInfo.getShowTime());
        values.put("show_num", splashInfo.getShowNum());
        values.put("version", splashInfo.getDownUrlMd5());
        // The boolean is stored as 1 or 0 and read back with == 1.
        values.put("is_pass", splashInfo.isPass());
        values.put("goto_url", splashInfo.getGotoUrl());

        return values;
    }

    /**
     * 从Cursor对象中获取SplashInfo
     */
    private SplashInfo cursorToSplashInfo(Cursor c){
        SplashInfo info = new SplashInfo();
        info.setProjectId(c.getInt(c.getColumnIndex("project_id")));
        info.setDownUrl(c.getString(c.getColumnIndex("article_url")));
        info.setShowTime(c.getInt(c.getColumnIndex("show_time")));
        info.setShowNum(c.getInt(c.getColumnIndex("show_num")));
        info.setDownUrlMd5(c.getString(c.getColumnIndex("version")));
        info.setPass(c.getInt(c.getColumnIndex("is_pass")) == 1);
        info.setGotoUrl(c.getString(c.getColumnIndex("goto_url")));

        return info;
    }

}
