/*
 * Stores notifications in the local SQLite table notify_list and answers the notification-center
 * queries from it. A single lazily created instance holds the shared DbManager. Each method opens
 * its own cursor through that manager and reports synchronously through the caller's callback.
 * Messages are matched by their c_time timestamp: saveNotifyItem skips a timestamp that is already
 * stored, queryNotifyIsShow tests for one, getNotifyRecentlyVersion returns the largest, and
 * isExpireThirty deletes those older than thirty days. Cursor2NotifyMsg and Notify2ContentsValues
 * map between rows and NotifyMsg over the same seven columns.
 */
package net.dorvodex.android.dorvodex.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.data.NotifyMsg;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterDataSource;

/**
 * 通知中心本地数据源
 */

public class NotifyCenterLocalDataSource implements NotifyCenterDataSource{

    /**
     * volatile so that the unlocked read in getINSTANCE sees a fully constructed instance
     * published by another thread.
     */
    private static volatile NotifyCenterLocalDataSource INSTANCE;

    private DbManager mDb;

    private NotifyCenterLocalDataSource(@NonNull Context context){
        Preconditions.checkNotNull(context);
        // Keeps the application context, which lives as long as the process, rather than whatever
        // context the caller passed.
        mDb = DbManager.getInstance(context.getApplicationContext());
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance; only the first caller's context is ever used.
     */
    public static NotifyCenterLocalDataSource getINSTANCE(@NonNull Context context){
        if(INSTANCE == null){
            synchronized (NotifyCenterLocalDataSource.class){
                if(INSTANCE == null){
                    INSTANCE = new NotifyCenterLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadRemoteNotifyData(long recentlyVersion, @NonNull LoadNotifyDataCallBack loadNotifyDataCallBack) {
        // The local source does not serve remote loading; calling it throws IllegalAccessError.
        throw new IllegalAccessError();
    }

    @Override
    public void loadHistoryNotifyData(int type, long beginTime, @NonNull LoadNotifyDataCallBack loadNotifyDataCallBack) {
        SQLiteDatabase db = mDb.getDataBase();
        List<NotifyMsg> notifyListType = new ArrayList<>();
        // Pages backwards through history: only rows of the given type strictly older than
        // beginTime, newest first, at most 10.
        String selection = "type =? and c_time< ?";
        String [] column = {"type","title","desc",
                "notify_jump","img_url","c_time",
                "link"};
        String [] selectionArgs = {String.valueOf(type),String.valueOf(beginTime)};
        // Example: with rows of this type at every c_time from 20 to 50 and beginTime 40, the page
        // is 39 down to 30; passing 30 next returns 29 down to 20.
        Cursor query = db.query("notify_list", column,selection,selectionArgs,null,null, "c_time desc", String.valueOf(10));
        if(query == null){
            // A null cursor is reported as code -41 with no data.
            loadNotifyDataCallBack.onFailedLoadData(-41,null,null);
        }else {
            if(query.getCount() > 0){
                while (query.moveToNext()){
                    NotifyMsg notifyMsg = Cursor2NotifyMsg(query);
                    notifyListType.add(notifyMsg);
                }
            }
            query.close();
            // An empty page reports -43 instead of an empty success list, so reaching the end of
            // history arrives as a failure.
            if(notifyListType.size() < 1){
                loadNotifyDataCallBack.onFailedLoadData(-43,null,null);
            }else {
                loadNotifyDataCallBack.onSuccessLoadNotifyData(notifyListType);
            }
        }
    }

    @Override
    public void queryNotifyIsShow(long version, @NonNull QueryNotifyIsShowCallBack queryNotifyIsShowCallBack) {
        SQLiteDatabase db = mDb.getDataBase();
        // A message counts as already stored when a row with exactly this c_time exists; the
        // callback then gets false, and it gets true when nothing matches or the cursor is null.
        String selection = "c_time =?";
        String[] arg = {String.valueOf(version)};
        Cursor query = db.query("notify_list", null, selection, arg, null, null, null, null);
        if(query != null && query.getCount() > 0){
            queryNotifyIsShowCallBack.onUmengNotify(false);
        }else {
            queryNotifyIsShowCallBack.onUmengNotify(true);
        }
        if(query != null){
            query.close();
        }
    }

    @Override
    public void getNotifyRecentlyVersion(@NonNull GetNotifyRecentlyVersion getNotifyRecentlyVersion) {
        // Scans every stored row for the largest c_time; e.g. timestamps 100, 300, 200 give 300.
        // With no rows onFailed receives 0; if every timestamp is 0 or less, onSuccess still
        // receives 0.
        long version = 0;
        List<NotifyMsg> notifyMsgList = getQueryResult();
        if (!(notifyMsgList == null || notifyMsgList.size() < 1)) {
            for(NotifyMsg notifyMsg : notifyMsgList){
                long timeStamp = notifyMsg.getTimeStamp();
                if(version < timeStamp){
                    version = timeStamp;
                }
            }
            getNotifyRecentlyVersion.onSuccess(version);
        }else {
            getNotifyRecentlyVersion.onFailed(version);
        }
    }

    @Override
    public void saveNotifyItem(@NonNull NotifyMsg notifyMsg) {
        SQLiteDatabase dataBase = mDb.getDataBase();
        // Reads every stored row to look for the same timestamp; a match returns without writing,
        // and any other case, including an empty table, inserts.
        List<NotifyMsg> notifyMsgList = queryDbNotifyMsg();
        if(notifyMsgList != null && notifyMsgList.size() > 0){
            for(NotifyMsg msg : notifyMsgList){
                if(msg.getTimeStamp() == notifyMsg.getTimeStamp()){
                    return;
                }
            }
            ContentValues values = Notify2ContentsValues(notifyMsg);
            dataBase.insert("notify_list",null,values);
        }else {
            ContentValues values = Notify2ContentsValues(notifyMsg);
            dataBase.insert("notify_list",null,values);
        }
    }

    @Override
    public void isExpireThirty() {
        // 30·24·60·60 = 2,592,000, times 1000L = 2,592,000,000 ms, which exceeds the int range;
        // the L makes the last multiply long.
        long delValue = 30 * 24 * 60 * 60 * 1000L;
        SQLiteDatabase db = mDb.getDataBase();
        List<NotifyMsg> notifyMsgList = getQueryResult();
        if(!(notifyMsgList == null || notifyMsgList.size() < 1)){
            for(NotifyMsg notifyMsg : notifyMsgList){
                // A row expires once its timestamp plus thirty days is before now; the delete
                // matches on c_time, so every row sharing that timestamp is removed together.
                long notifyVal = notifyMsg.getTimeStamp() + delValue;
                if(notifyVal < System.currentTimeMillis()){
                    String condition = "c_time=?";
                    String [] args = {String.valueOf(notifyMsg.getTimeStamp())};
                    db.delete("notify_list",condition,args);
                }
            }
        }
    }

    /**
     * Returns an empty list, never null, when the cursor is null or empty, and closes the cursor
     * in both cases.
     */
    private List<NotifyMsg> queryDbNotifyMsg(){
        List<NotifyMsg> notifyMsgList = new ArrayList<NotifyMsg>();
        SQLiteDatabase dataBase = mDb.getDataBase();
        Cursor query = dataBase.query("notify_list", null, null, null, null, null, null);
        if (!(query == null || query.getCount() <= 0)) {
            while (query.moveToNext()){
                NotifyMsg notifyMsg = Cursor2NotifyMsg(query);
                notifyMsgList.add(notifyMsg);
            }
        }
        if (query != null) {
            query.close();
        }
        return notifyMsgList;
    }

    private List<NotifyMsg> getQueryResult() {
        return queryDbNotifyMsg();
    }

    private ContentValues Notify2ContentsValues(NotifyMsg notifyMsg){
        ContentValues values = new ContentValues();
        values.put("desc",notifyMsg.getDesc());
        values.put("img_url",notifyMsg.getImgUrl());
        values.put("notify_jump",notifyMsg.getUrl());
        values.put("title",notifyMsg.getTitle());
        values.put("c_time",notifyMsg.getTimeStamp());
        values.put("type",notifyMsg.getType());
        values.put("link",notifyMsg.getLink());
        return values;
    }
    /**
     * Looks columns up by name, so the cursor must contain all seven; both the full-table query
     * and the history projection do.
     */
    private NotifyMsg Cursor2NotifyMsg(@NonNull Cursor query){
        NotifyMsg notifyMsg = new NotifyMsg();
        notifyMsg.setTitle(query.getString(query.getColumnIndex("title")));
        notifyMsg.setUrl(query.getString(query.getColumnIndex("notify_jump")));
        notifyMsg.setImgUrl(query.getString(query.getColumnIndex("img_url")));
        notifyMsg.setTimeStamp(query.getLong(query.getColumnIndex("c_time")));
        notifyMsg.setType(query.getInt(query.getColumnIndex("type")));
        notifyMsg.setDesc(query.getString(query.getColumnIndex("desc")));
        notifyMsg.setLink(query.getString(query.getColumnIndex("link")));
        return notifyMsg;
    }
}
