/*
 * Stores app settings in the local SQLite database reached through DbManager: a cached redirect IP
 * list, a DNS-blocking flag and API host overrides. Cached JSON lives in the np_cache table as a
 * key/value row with updated and expires columns. loadRedirectIpList parses that row and reports
 * whether it is still within its lifetime, and cacheRedirectIpList writes it. Host rows share
 * np_cache but are matched by key plus mVersionCode in the expires column, and refreshHosts and
 * updateHost copy the stored host into Constant.HOST_API. The DNS flag is kept in the np_settings
 * table.
 */
package net.dorvodex.android.dorvodex.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsLocalDataSource implements SettingsDataSource{
    /**
     * Created lazily by getInstance; volatile so the double-checked lock never hands out a partly
     * built object.
     */
    private static volatile SettingsLocalDataSource INSTANCE = null;
    private final static String CACHE_RED_KEY = "cache_red_ip_list";
    private final static String CACHE_BLOCK_DNS = "block_dns";

    private DbManager mDbManager;
    /**
     * Sentinel that queryDbBlockDNS returns when np_settings has no block_dns row; stored flags
     * are written as booleans, so -1 marks absence.
     */
    private int mDefaultValue = -1;
    /**
     * Written into the expires column of host rows and required by queryHostSettings, so host
     * values saved under another number are not found.
     */
    private int mVersionCode = 51;

    private SettingsLocalDataSource(@NonNull Context context){
        Preconditions.checkNotNull(context);
        mDbManager = DbManager.getInstance(context);
    }

    /**
     * Only the context of the first call builds the instance; contexts passed later are ignored.
     */
    public static SettingsLocalDataSource getInstance(@NonNull Context context){
        Preconditions.checkNotNull(context);
        if(INSTANCE == null){
            synchronized (SettingsLocalDataSource.class){
                if(INSTANCE == null){
                    INSTANCE = new SettingsLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadUpdateInfoCallback(LoadUpdateInfoCallback callback) {
        // The local store does not load update info; any call throws.
        throw new IllegalAccessError();
    }

    @Override
    public void loadRedirectIpList(LoadRedirectIpListCallback callback) {
        // cacheData.first is null when no row exists, and both times are then 0.
        Pair<String, Pair<Long, Long>> cacheData = queryRedirectIpListCache();
        if(cacheData.first == null){
            // -41 reports that no cached row exists.
            callback.onFailed(-41, "", null, null);
        }else{
            JSONObject cacheJson;
            String jsonStr = cacheData.first;
            long updated = cacheData.second.first;
            long expires = cacheData.second.second;
            try {
                cacheJson = new JSONObject(jsonStr);
            } catch (JSONException e) {
                // -10 reports that the stored text is not parseable JSON or has no direct_ip
                // array.
                callback.onFailed(-10, "", null, null);
                return;
            }
            List<String> redirectIpList = new ArrayList<>();
            JSONArray ipArray = cacheJson.optJSONArray("direct_ip");
            if(ipArray == null){
                callback.onFailed(-10, "", null, null);
                return;
            }
            // Entries that cannot be read as strings are skipped, so the list can be shorter than
            // the array.
            for(int i=0; i<ipArray.length(); i++){
                String ip;
                try {
                    ip = ipArray.getString(i);
                } catch (JSONException e) {
                    continue;
                }
                if(ip == null){
                    continue;
                }
                redirectIpList.add(ip);
            }
            // Both values are milliseconds. Example: updated 1,000,000 with expires 1,800,000
            // stays fresh until the clock passes 2,800,000; after that -42 is reported, but the
            // parsed JSON and the list are still handed over so the caller may use stale data.
            if(updated + expires < System.currentTimeMillis()){
                callback.onFailed(-42, "", cacheJson, redirectIpList);
            }else{
                callback.onRedirectIpListLoaded(redirectIpList);
            }
        }
    }

    @Override
    public void refreshHosts() {
        // A missing or empty stored value leaves the current Constant.HOST_API unchanged.
        String hostApi = queryHostSettings("host_api");
        if (hostApi != null && !"".equals(hostApi)) {
            Constant.HOST_API = hostApi;
        }
    }

    @Override
    public void updateHost(String key, String host) {
        SQLiteDatabase db = mDbManager.getDataBase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", host);
        values.put("expires", mVersionCode);
        // The presence check uses the same key and version filter as the update, so the update
        // touches exactly the row queryHostSettings found.
        if(queryHostSettings(key) == null){
            db.insert("np_cache", null, values);
        }else{
            String whereClause = "key=? and expires=?";
            String[] whereArgs = {key, ""+mVersionCode};
            db.update("np_cache", values, whereClause, whereArgs);
        }
        // Only host_api is mirrored into Constant; other keys are only stored.
        switch (key) {
            case "host_api":
                Constant.HOST_API = host;
                break;
        }
    }

    @Override
    public void refreshRedirectIpList() {
        // The local store does not refresh the list; any call throws.
        throw new IllegalAccessError();
    }

    @Override
    public void loadNotifyBack(String fromCode, LoadNotifyBackDialogCallBack loadNotifyBackDialogCallBack) {

    }

    @Override
    public void cacheRedirectIpList(JSONObject originJson) {
        // expire_time is taken as minutes; if it is missing, the value is 0 and the cache is stale
        // at once. Example: 30 gives 30*60*1000 = 1,800,000 ms.
        int time = originJson.optInt("expire_time");
        int expires = time*60*1000;
        String jsonStr = originJson.toString();
        ContentValues values = new ContentValues();
        values.put("key", CACHE_RED_KEY);
        values.put("value", jsonStr);
        values.put("updated", System.currentTimeMillis());
        values.put("expires", expires);
        SQLiteDatabase db = mDbManager.getDataBase();
        // Inserts when no row exists and overwrites otherwise, keeping one row for the key.
        if(queryRedirectIpListCache().first == null){
            db.insert("np_cache", null, values);
        }else{
            String whereClause = "key=?";
            String[] whereArgs = {CACHE_RED_KEY};
            db.update("np_cache", values, whereClause, whereArgs);
        }
    }

    @Override
    public void setIsBlockDNS(boolean isBlockDNS) {
        SQLiteDatabase db = mDbManager.getDataBase();
        ContentValues value = new ContentValues();
        value.put("key", CACHE_BLOCK_DNS);
        // SQLite stores the boolean as 1 or 0, which queryDbBlockDNS reads back with getInt.
        value.put("value", isBlockDNS);
        // The -1 sentinel means there is no row yet, so the value is inserted instead of updated.
        if(queryDbBlockDNS() == this.mDefaultValue){
            db.insert("np_settings", null, value);
        }else{
            String selection = "key =?";
            String [] selectionArgs = {CACHE_BLOCK_DNS};
            db.update("np_settings", value, selection, selectionArgs);
        }
    }

    @Override
    public void queryBlockDNS(QueryBlockDNSMsgResultCallBack queryBlockDNSMsgResultCallBack) {
        int queryResult = queryDbBlockDNS();
        if(queryResult != this.mDefaultValue){
            // Only a stored 1 counts as true.
            queryBlockDNSMsgResultCallBack.onIsBlockDNS(queryResult == 1 ? true : false);
        }else{
            // No stored flag exists, and that case is reported as false.
            queryBlockDNSMsgResultCallBack.onNoBlockDNSRecord(false);
        }
    }

    /**
     * Returns the value, updated and expires columns of the first matching row; the JSON is null
     * and both longs are 0 when no row exists. The cursor is closed before returning.
     */
    private Pair<String, Pair<Long, Long>> queryRedirectIpListCache(){
        String cache = null;
        long updated = 0, expires = 0;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = {"value", "updated", "expires"};
        String selection = "key=?";
        String[] selectionArgs = {CACHE_RED_KEY};
        Cursor c = db.query("np_cache", columns, selection, selectionArgs, null, null, null);
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            cache = c.getString(c.getColumnIndex("value"));
            updated = c.getLong(c.getColumnIndex("updated"));
            expires = c.getLong(c.getColumnIndex("expires"));
        }
        if(c != null){
            c.close();
        }
        return new Pair<String, Pair<Long, Long>>(cache, new Pair<Long, Long>(updated, expires));
    }

    /**
     * Returns the stored int flag, or mDefaultValue when no row matches.
     */
    private int queryDbBlockDNS(){
        int result = this.mDefaultValue;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = {"value"};
        String selection = "key=?";
        String[] selectionArgs = {CACHE_BLOCK_DNS};
        Cursor c = db.query("np_settings", columns, selection, selectionArgs, null, null, null);
        if(c!=null && c.getCount() > 0){
            c.moveToFirst();
            result = c.getInt(c.getColumnIndex("value"));
        }
        if(c!=null){
            c.close();
        }
        return result;
    }

    /**
     * 获取对应key的Host
     */
    private String queryHostSettings(String key){
        // Stays null when no row matches both the key and the current version.
        String host = null;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = {"value", "expires"};
        String selection = "key=? and expires=?";
        String[] selectionArgs = {key, ""+mVersionCode};
        Cursor c = db.query("np_cache", columns, selection, selectionArgs, null, null, null);
        if(c != null && c.getCount()>0){
            c.moveToFirst();
            host = c.getString(c.getColumnIndex("value"));
        }
        if(c != null){
            c.close();
        }
        return host;
    }
}
