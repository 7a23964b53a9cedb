/*
 * Caches the Instagram list JSON in the shared np_cache table and turns it back into InsItem lists
 * on load. The from argument selects one of two cache rows: 1 maps to the home key and any other
 * value to the msg key. updateInsList writes the JSON with a fixed 15-day lifetime, inserting the
 * row the first time and updating it afterwards. loadInsList reads the row back, parses it, groups
 * entries by type, and reports either success or a failure code through the callback. When the
 * entry is only stale, the parsed JSON is still passed along with the failure.
 */
package net.dorvodex.android.dorvodex.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.ArrayList;

import net.dorvodex.android.dorvodex.data.source.InsDataSource;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cacheable Implementation to load Ins List from local device
 */

public class InsLocalDataSource implements InsDataSource {

    /**
     * Key prefix; the stored keys are this prefix plus "home" or "msg".
     */
    private final String INS_LIST = "ins_list_from_";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile InsLocalDataSource INSTANCE;

    private DbManager mDbManager;

    // Prevent direct instantiation.
    private InsLocalDataSource(@NonNull Context context) {
        mDbManager = DbManager.getInstance(context);
    }

    /**
     * @param context context will be hold as application context
     * @return a instagram cacheable data source instance
     */
    public static InsLocalDataSource getInstance(@NonNull Context context) {
        // The first check avoids locking once the instance exists. The second check inside the
        // lock stops two racing threads from each creating an instance. Later calls ignore their
        // context argument.
        if (INSTANCE == null) {
            synchronized (InsLocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InsLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadInsList(@NonNull LoadInsListCallback callback, int from) {
        Pair<String, Pair<Long, Long>> cache = queryRedirectIpListCache(from);
        // Code -41 means there is no cache row for this key.
        if (cache.first == null) {
            callback.onInsListLoadFailed(-41, "", null);
            return;
        }

        String jsonStr = cache.first;
        long lastLoadedTime = cache.second.first;
        long expiredTime = cache.second.second;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            // Code -10 means the cached text is not valid JSON.
            callback.onInsListLoadFailed(-10, "", null);
            return;
        }

        // types correspond to InsItem type
        ArrayList<InsItem> listMM = new ArrayList<>();
        ArrayList<InsItem> listXQ = new ArrayList<>();
        ArrayList<InsItem> listWH = new ArrayList<>();
        ArrayList<InsItem> listAll = new ArrayList<>();

        // A missing "list" array is treated as empty, so the result becomes four empty lists
        // rather than a failure.
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            int type = object.optInt("type");
            int fans_num = object.optInt("fans_num");
            String account = object.optString("account");
            String introduction = object.optString("introduction");
            String imgurl = object.optString("imgurl");
            String url = object.optString("url");

            boolean isImportant;
            if (object.optInt("important") == 1) {
                isImportant = true;
            } else {
                isImportant = false;
            }
            if (isImportant) {
                DorvodexLogger.debugNoSave("****  " + introduction + ", type == " + type);
            }

            InsItem insItem = new InsItem(account, introduction,
                    fans_num, url, imgurl);

            insItem.setImportant(isImportant);

            // Every entry goes into the all-items list, while only types 0, 1 and 2 also land in a
            // typed list. For example, an entry with type 5 appears only in the all-items list.
            listAll.add(insItem);

            switch (type) {
                // Follow Instagram type definition : 0-MM,1-WH,2-XQ,
                case 0:
                    insItem.setType(0);
                    listMM.add(insItem);
                    break;
                case 1:
                    insItem.setType(1);
                    listWH.add(insItem);
                    break;
                case 2:
                    insItem.setType(2);
                    listXQ.add(insItem);
                    break;
            }
        }

        // data from cached
        InsItem ins = new InsItem();
        ins.setJson(jsonStr);
        ins.setInsXQList(listXQ);
        ins.setInsWHList(listWH);
        ins.setInsMMList(listMM);
        ins.setAllList(listAll);

        // The entry expires at updated plus expires in milliseconds. A stale entry reports -42
        // together with the parsed JSON so that the caller can still use the old data, while a
        // fresh one delivers the built InsItem.
        if (lastLoadedTime + expiredTime < System.currentTimeMillis()) {
            callback.onInsListLoadFailed(-42, "", jsonObject);
        } else {
            callback.onInsListLoadSuccess(ins);
        }
    }

    @Override
    public void refreshInsList() {
        // This local source cannot refresh from anywhere, so calling this always throws
        // IllegalAccessError.
        throw new IllegalAccessError();
    }

    @Override
    public void updateInsList(@NonNull String json, int from) {
        // save the ins list info into cache
        String CACHE_RED_KEY;
        if (from == 1) {
            CACHE_RED_KEY = INS_LIST + "home";
        } else {
            CACHE_RED_KEY = INS_LIST + "msg";
        }

        // The lifetime is 15 days × 86,400 s × 1000 = 1,296,000,000 ms, which fits in an int
        // before it is widened to long for storage.
        final int exipredTime = (int) ((15 * (24 * 60 * 60.0f)) * 1000);

        ContentValues values = new ContentValues();
        values.put("key", CACHE_RED_KEY);
        values.put("value", json);
        values.put("updated", System.currentTimeMillis());
        values.put("expires", (long) exipredTime);

        SQLiteDatabase db = mDbManager.getDataBase();

        // The lookup decides between insert and update, which keeps a single row per key.
        Pair<String, Pair<Long, Long>> cache = queryRedirectIpListCache(from);
        if (cache.first == null) {
            db.insert("np_cache", null, values);
        } else {
            String whereClause = "key=?";
            String[] whereArgs = {CACHE_RED_KEY};
            db.update("np_cache", values, whereClause, whereArgs);
        }
    }

    /**
     * Returns the cached value, or null when there is no row, paired with its updated and expires
     * values. Both default to 0 when the row is missing, and only the first matching row is read.
     */
    private Pair<String, Pair<Long, Long>> queryRedirectIpListCache(int from) {
        String key;
        if (from == 1) {
            key = INS_LIST + "home";
        } else {
            key = INS_LIST + "msg";
        }

        String cache = null;
        long updated = 0;
        long expires = 0;
        SQLiteDatabase db = mDbManager.getDataBase();
        String[] cols = {
                "value",
                "updated",
                "expires"
        };

        String selection = "key=?";
        String[] selectionArgs = {key};

        Cursor c = db.query("np_cache", cols, selection, selectionArgs, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            cache = c.getString(c.getColumnIndex("value"));
            updated = c.getLong(c.getColumnIndex("updated"));
            expires = c.getLong(c.getColumnIndex("expires"));
        }
        if (c != null) {
            c.close();
        }
        return new Pair<>(cache, new Pair<>(updated, expires));
    }
}
