/*
 * Caches two server JSON responses, the payment channel list and the service list, as rows of the
 * np_cache key–value table, and rebuilds model objects from them. cacheChannel and cacheService
 * drop any "dialog" entry and upsert the JSON with the current time and a two-hour lifetime.
 * loadChannelList and loadServiceList read the row back through queryCache and parse it; stale
 * data goes to onFailed(-42) together with the parsed list. A single lazily created instance
 * shares one DbManager, and the network-side operations throw IllegalAccessError.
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

import net.dorvodex.android.dorvodex.data.Channel;
import net.dorvodex.android.dorvodex.data.Service;
import net.dorvodex.android.dorvodex.data.source.PaymentDataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付缴费本地数据源
 */

public class PaymentLocalDataSource implements PaymentDataSource {
    /**
     * 1000·60·60·2 = 7,200,000 ms, small enough for int arithmetic before widening to long; stored
     * per row in the expires column.
     */
    private static final long CACHE_CHANNEL_EXPIRES = 1000*60*60*2;
    private static final long CACHE_SERVICE_EXPIRES = 1000*60*60*2;
    /**
     * Values of the np_cache key column; the insert-or-update in the cache methods keeps one row
     * per key.
     */
    private static String CACHE_CHANNEL_KEY = "payment_channel_cache";
    private static String CACHE_SERVICE_KEY = "payment_service_cache";
    /**
     * volatile for the unlocked read in getInstance's double-checked creation.
     */
    private static volatile PaymentLocalDataSource INSTANCE;
    private DbManager mDbManager;

    private PaymentLocalDataSource(@NonNull Context context){
        Preconditions.checkNotNull(context);
        // The context goes to DbManager as given; later calls return the existing instance, so
        // only the first caller's context is used.
        mDbManager = DbManager.getInstance(context);
    }

    public static PaymentLocalDataSource getInstance(@NonNull Context context){
        if(INSTANCE == null){
            synchronized (PaymentLocalDataSource.class){
                if(INSTANCE == null){
                    INSTANCE = new PaymentLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadChannelList(LoadChannelListCallback callback) {
        // queryCache returns a null string when the key has no row, which is reported as -41.
        Pair<String,Pair<Long,Long>> cacheData = queryCache(CACHE_CHANNEL_KEY);
        if(cacheData.first == null){
            callback.onFailed(-41,"",null,null);
        }else {
            String jsonStr = cacheData.first;
            long updated = cacheData.second.first;
            long expires = cacheData.second.second;
            JSONObject cacheJson;
            try {
                cacheJson = new JSONObject(jsonStr);
            } catch (JSONException e) {
                // Unparseable cached text reports -10 with no data.
                callback.onFailed(-10,"",null,null);
                return ;
            }
            List<Channel> channelList = new ArrayList<>();
            // A missing "list" becomes an empty array, so the loop is skipped and an empty channel
            // list results.
            JSONArray channelArray = cacheJson.optJSONArray("list");
            if(channelArray == null){
                channelArray = new JSONArray();
            }
            for(int i = 0 ; i < channelArray.length() ; i ++){
                JSONObject item;
                try {
                    // getJSONObject throws for entries that are not objects; those are skipped
                    // instead of failing the whole load.
                    item = channelArray.getJSONObject(i);
                    if(item == null){
                        continue;
                    }
                } catch (JSONException e) {
                    continue;
                }
                Channel channel = new Channel();
                // The opt getters turn missing fields into 0 or "", so a channel is still built
                // from a partial entry.
                channel.setId(item.optInt("cid"));
                channel.setName(item.optString("name"));
                channel.setRate(item.optInt("rate"));
                channel.setIconString(item.optString("icon"));
                channel.setColor(item.optInt("color"));
                channelList.add(channel);
            }
            // Freshness is updated plus expires against now; e.g. updated 1,000,000 with expires
            // 7,200,000 is stale once now passes 8,200,000. Stale data still reaches the caller
            // through onFailed, with both the JSON and the parsed list.
            if((updated + expires) < System.currentTimeMillis()){
                callback.onFailed(-42,"",cacheJson,channelList);
            }else{
                callback.onChannelListLoaded(channelList,"",null);
            }
        }
    }

    @Override
    public void loadServiceList(LoadServiceListCallback callback) {
        Pair<String,Pair<Long,Long>> cacheData = queryCache(CACHE_SERVICE_KEY);
        if(cacheData.first == null){
            callback.onFailed(-41,"",null,null);
        }else {
            String jsonStr = cacheData.first;
            long updated = cacheData.second.first;
            long expires = cacheData.second.second;
            JSONObject cacheJson;
            try {
                cacheJson = new JSONObject(jsonStr);
            } catch (JSONException e) {
                callback.onFailed(-10,"",null,null);
                return ;
            }
            // title, remark and save are top-level strings passed only on the fresh path; on the
            // stale path the caller has them inside cacheJson.
            String title = cacheJson.optString("title");
            String remark = cacheJson.optString("remark");
            String saveTemplate = cacheJson.optString("save");
            List<Service> serviceList = new ArrayList<>();
            // Services come from two sections, flow and monthly; a missing section becomes an
            // empty object, so its title is "" and it adds no items.
            JSONObject flowObject = cacheJson.optJSONObject("flow");
            if(flowObject == null){
                flowObject = new JSONObject();
            }
            String flowTitle = flowObject.optString("title");
            JSONArray flowArray = flowObject.optJSONArray("list");
            if(flowArray == null){
                flowArray = new JSONArray();
            }
            for(int i = 0 ; i < flowArray.length() ; i ++){
                JSONObject item;
                try {
                    item = flowArray.getJSONObject(i);
                    if(item == null){
                        continue;
                    }
                } catch (JSONException e) {
                    continue;
                }
                Service service = new Service();
                // Each flow item is typed NORMAL and carries the section title; flow items are
                // added before monthly ones, so the list is ordered flow first, then monthly.
                service.setType(Service.ServiceType.NORMAL);
                service.setTitle(flowTitle);
                service.setId(item.optInt("sid"));
                service.setName(item.optString("name"));
                service.setDescription(item.optString("desc"));
                service.setValue(item.optInt("value"));
                service.setFlow(item.optLong("flow"));
                service.setIconString(item.optString("icon"));
                // The optional "special" object supplies the flag icon, color and name; without it
                // those fields are left unset.
                JSONObject flag = item.optJSONObject("special");
                if(flag != null){
                    service.setFlagIconString(flag.optString("icon"));
                    service.setFlagColor(flag.optInt("color"));
                    service.setFlagName(flag.optString("name"));
                }
                serviceList.add(service);
            }
            JSONObject monthlyObject = cacheJson.optJSONObject("monthly");
            if(monthlyObject == null){
                monthlyObject = new JSONObject();
            }
            String monthlyTitle = monthlyObject.optString("title");
            JSONArray monthlyArray = monthlyObject.optJSONArray("list");
            if(monthlyArray == null){
                monthlyArray = new JSONArray();
            }
            for(int i = 0 ; i < monthlyArray.length() ; i ++){
                JSONObject item;
                try {
                    item = monthlyArray.getJSONObject(i);
                    if(item == null){
                        continue;
                    }
                } catch (JSONException e) {
                    continue;
                }
                Service service = new Service();
                // Same mapping as the flow items, but typed MONTHLY and given the monthly section
                // title.
                service.setType(Service.ServiceType.MONTHLY);
                service.setTitle(monthlyTitle);
                service.setId(item.optInt("sid"));
                service.setName(item.optString("name"));
                service.setDescription(item.optString("desc"));
                service.setValue(item.optInt("value"));
                service.setFlow(item.optLong("flow"));
                service.setIconString(item.optString("icon"));
                JSONObject flag = item.optJSONObject("special");
                if(flag != null){
                    service.setFlagIconString(flag.optString("icon"));
                    service.setFlagColor(flag.optInt("color"));
                    service.setFlagName(flag.optString("name"));
                }
                serviceList.add(service);
            }
            if((updated + expires) < System.currentTimeMillis()){
                callback.onFailed(-42,"",cacheJson,serviceList);
            }else{
                callback.onServiceListLoaded(serviceList,"",title,remark,saveTemplate,null);
            }
        }
    }

    @Override
    public void loadPaymentInfo(int channelId,int serviceId,LoadPaymentInfoCallback callback) {
        throw new IllegalAccessError();
    }

    @Override
    public void refreshChannel() {
        throw new IllegalAccessError();
    }

    @Override
    public void refreshService() {
        throw new IllegalAccessError();
    }

    @Override
    public void cacheChannel(JSONObject originJson) {
        JSONObject cacheJson;
        try {
            // Copies the object through a string round-trip, so removing "dialog" leaves the
            // caller's object unchanged; if the copy fails, nothing is written.
            cacheJson = new JSONObject(originJson.toString());
        } catch (JSONException e) {
            return;
        }
        //略过对话框数据缓存
        if(cacheJson.has("dialog")){
            cacheJson.remove("dialog");
        }
        String jsonStr = cacheJson.toString();
        ContentValues values = new ContentValues();
        values.put("key",CACHE_CHANNEL_KEY);
        values.put("value",jsonStr);
        // updated records the write time and expires the lifetime; loadChannelList compares the
        // two against the clock.
        values.put("updated",System.currentTimeMillis());
        values.put("expires",CACHE_CHANNEL_EXPIRES);
        SQLiteDatabase db = mDbManager.getDataBase();
        // Inserts when the key has no row yet, otherwise overwrites that row.
        if(queryCache(CACHE_CHANNEL_KEY).first == null){
            db.insert("np_cache",null,values);
        }else {
            String whereClause = "key=?";
            String[] whereArgs = {CACHE_CHANNEL_KEY};
            db.update("np_cache",values,whereClause,whereArgs);
        }
    }

    @Override
    public void cacheService(JSONObject originJson) {
        JSONObject cacheJson;
        try {
            cacheJson = new JSONObject(originJson.toString());
        } catch (JSONException e) {
            return;
        }
        //略过对话框数据缓存
        if(cacheJson.has("dialog")){
            cacheJson.remove("dialog");
        }
        // Stored the same way as the channel cache, under the service key.
        String jsonStr = cacheJson.toString();
        ContentValues values = new ContentValues();
        values.put("key",CACHE_SERVICE_KEY);
        values.put("value",jsonStr);
        values.put("updated",System.currentTimeMillis());
        values.put("expires",CACHE_SERVICE_EXPIRES);
        SQLiteDatabase db = mDbManager.getDataBase();
        if(queryCache(CACHE_SERVICE_KEY).first == null){
            db.insert("np_cache",null,values);
        }else {
            String whereClause = "key=?";
            String[] whereArgs = {CACHE_SERVICE_KEY};
            db.update("np_cache",values,whereClause,whereArgs);
        }
    }

    @Override
    public void LoadPayResultConfirmMsg(@NonNull String orderNum, @NonNull LoadPayResultConfirmCallback payResultConfirmCallback) {
        throw new IllegalAccessError();
    }

    @Override
    public void payCreditCard(@NonNull String billed, @NonNull String token, @NonNull LoadPayCreditCardCallback callback) {
        throw new IllegalAccessError();
    }

    /**
     * Reads the first row for the key; with none it returns (null, (0, 0)), so callers test first
     * for null before using the times. The returned Pair itself is never null.
     */
    private Pair<String,Pair<Long,Long>> queryCache(String key){
        String cache = null;
        long updated = 0;
        long expires = 0;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] columns = {"value","updated","expires"};
        String selection = "key=?";
        String[] selectionArgs = {key};
        Cursor c = db.query("np_cache",columns,selection,selectionArgs,null,null,null);
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            cache = c.getString(c.getColumnIndex("value"));
            updated = c.getLong(c.getColumnIndex("updated"));
            expires = c.getLong(c.getColumnIndex("expires"));
        }
        if(c != null){
            c.close();
        }
        return new Pair<>(cache,new Pair<>(updated,expires));
    }
}
