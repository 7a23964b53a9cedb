/*
 * Keeps per-host IP lists in the shared np_cache table, with the host name as the key and the IPs
 * stored as one "/"-terminated string. updateHostIpListCache merges a new list with whatever is
 * already cached and then inserts or updates the row. loadHostIpList splits the stored string back
 * into a list and reports it as fresh, as stale with code -42, or as missing with code -41. One
 * lazily created instance is shared, and it uses DbManager's database.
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
import net.dorvodex.android.dorvodex.data.source.IpListDataSource;

/**
 * Hosts cacheable implementation to load Ips from local device
 */

public class IpListLocalDataSource implements IpListDataSource{

    private static volatile IpListLocalDataSource INSTANCE;

    private DbManager mDbManager;

    // Prevent direct instantiation.
    private IpListLocalDataSource(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        mDbManager = DbManager.getInstance(context);
    }

    /**
     * @param context context will be hold as application context
     * @return a ip list cacheable data source instance
     */
    public static IpListLocalDataSource getInstance(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        // This is double-checked locking on the volatile field, so concurrent first calls still
        // produce a single instance.
        if (INSTANCE == null) {
            synchronized (IpListLocalDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IpListLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void forceRefresh(){
        // This local source cannot refresh, so calling this always throws IllegalAccessError.
        throw new IllegalAccessError();
    }

    @Override
    public void updateHostIpListCache(String hostname, List<String> ipList, long expiredTime){
        // A null or empty list leaves the cache untouched instead of wiping the stored IPs.
        if (ipList == null || ipList.size() == 0) {
            return;
        }

        // Lists for the primary API host are stored under the secondary host's key, so both hosts
        // share one cache row.
        if (Constant.HOST_API.equalsIgnoreCase(hostname)) {
            hostname = Constant.HOST_API_SECONDARY;
        }

        SQLiteDatabase db = mDbManager.getDataBase();
        Pair<String, Pair<Long, Long>> cache = queryCache(hostname);
        String ips = "";

        if (cache.first != null) {
            // The old value is split on "/", and its trailing separator yields no extra entry.
            String[] hosts = cache.first.split("/");

            for (String ip : ipList) {
                ips += ip + "/";
            }

            // New IPs come first, and old entries are appended only if they are not already
            // present. For example, new [a, b] merged with old "b/c/" gives "a/b/c/".
            for (String host : hosts) {
                // compare whole "/"-separated entries, not substrings
                if (host != null && !host.equals("") && !("/" + ips).contains("/" + host + "/")) {
                    ips += host + "/";
                }
            }

            // use the old expired info
            if (expiredTime == 0) {
                expiredTime = cache.second.second;
            }
        } else {
            for (String ip : ipList) {
                ips += ip + "/";
            }
        }

        ContentValues values = new ContentValues();
        values.put("key", hostname);
        values.put("value", ips);
        values.put("updated", System.currentTimeMillis());
        values.put("expires", expiredTime);

        if (cache.first == null) {
            db.insert("np_cache", null, values);
        } else {
            String whereClause = "key=?";
            String[] whereArgs = {hostname};
            db.update("np_cache", values, whereClause, whereArgs);
        }
    }

    @Override
    public void loadHostIpList( @NonNull String dns,
                                String currentIp,
                                final LoadHostIpListCallBack callBack) {

        // The lookup is keyed by currentIp, not by dns, so the caller must pass the host name that
        // was used as the key in updateHostIpListCache.
        Pair<String, Pair<Long, Long>> cache = queryCache(currentIp);
        if (cache.first == null) {
            callBack.onFailedLoadIpList(-41, "", currentIp, null);
            return;
        }

        String ipDate = cache.first;
        long lastLoadedTime = cache.second.first;
        long expiredTime = cache.second.second;

        String[] split = ipDate.split("/");
        List<String> list = new ArrayList<>();

        // Empty pieces are skipped, which drops the trailing one left by the closing "/".
        for (String s : split) {
            if (s != null && !s.equals("")) {
                list.add(s);
            }
        }

        // An expired entry still hands back its list together with code -42, so the caller can
        // fall back on old IPs.
        if (lastLoadedTime + expiredTime < System.currentTimeMillis()) {
            callBack.onFailedLoadIpList(-42, "", currentIp, list);
        } else {
            callBack.onSuccessLoadIpList(currentIp, list);
        }
    }

    /**
     * Returns the stored value, or null when there is no row, paired with its updated and expires
     * values. Both default to 0 when the row is missing, and only the first row is read.
     */
    private Pair<String, Pair<Long, Long>> queryCache(String key) {
        long updated = 0;
        long expires = 0;
        String cache = null;

        SQLiteDatabase db = mDbManager.getDataBase();
        String[] cols = {
                "value",
                "updated",
                "expires"
        };
        // which row to read, based on the cache key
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
