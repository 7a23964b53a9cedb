/*
 * Keeps accounts and devices in the SQLite table np_user and shortened shared-URL responses in
 * np_cache, reading both through a single DbManager. One instance is shared through getInstance,
 * and every callback runs synchronously before the calling method returns. saveDeviceList merges
 * the incoming local device with the stored is_local row and rewrites the whole table in one
 * transaction, and loadDeviceList reads the table back with local rows first. Shared-URL entries
 * store a JSON string, the time it was written and a lifetime, and loadSharedUrl reports -41 when
 * no entry exists, -10 when the value cannot be parsed and -42 when it has expired. The operations
 * this store does not serve throw IllegalAccessError.
 */
package net.dorvodex.android.dorvodex.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DeviceType;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLocalDataSource implements AccountDataSource {

    /**
     * Created on the first getInstance call, so the context passed then is the one the DbManager
     * gets, and contexts passed later are ignored.
     */
    private static AccountLocalDataSource INSTANCE;

    /**
     * Every helper below asks this manager for the database again instead of keeping a reference.
     */
    private DbManager mDbManager;

    /**
     * Lifetime of a shared-URL cache entry in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000,
     * which is 24 hours. It is written into each row's expires column.
     */
    private static final long CACHE_EXPIRES_SHARED_URL = 1000L * 60 * 60 * 24;

    private AccountLocalDataSource(@NonNull Context context) {
        // Throws at once on a null context, so the singleton is never built without a database.
        Preconditions.checkNotNull(context);
        mDbManager = DbManager.getInstance(context);
    }

    /**
     * The null check is repeated inside the lock so that two threads passing the first check still
     * create only one instance.
     */
    public static AccountLocalDataSource getInstance(@NonNull Context context) {
        if (null == INSTANCE) {
            synchronized (AccountLocalDataSource.class) {
                if (null == INSTANCE) {
                    INSTANCE = new AccountLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadAccount(@NonNull LoadAccountCallback callback) {
        // Answers with the first is_local=1 row, or fails with -40 when no row is marked local.
        // That is the same code loadDeviceList uses for an empty table.
        Account account = queryCurrentAccount();
        if (null != account) {
            callback.onAccountLoaded(account, null);
        } else {
            callback.onLoadFailed(-40, "Not Found from Database", null);
        }
    }

    @Override
    public void loadAccount(boolean forceRefresh, @NonNull LoadAccountCallback callback) {
        // Any caller gets an IllegalAccessError, whatever the flag.
        throw new IllegalAccessError();
    }

    // rules:
    // 1. delete all current device list
    // 2. set current account (the device that matches this request)
    // 3. set other devices
    @Override
    public void saveDeviceList(@NonNull List<Account> accountList) {
        SQLiteDatabase database = mDbManager.getDataBase();

        // If several incoming accounts are local, the loop keeps the last one and does not add the
        // others to deviceList.
        Account localDevice = null;
        List<Account> deviceList = new ArrayList<>();

        database.beginTransaction();
        try {
            // get device
            for (Account account : accountList) {
                if (account.isLocal()) {
                    localDevice = account;
                } else {
                    deviceList.add(account);
                }
            }

            // current account may be missing from the database
            Account currentAccount = queryCurrentAccount();

            // Incoming values overwrite the stored current account, with three exceptions: an
            // empty name or alias and a friends count of 0 keep the stored value. For example,
            // stored name "Tom" and incoming "" gives "Tom". A null incoming name is not equal to
            // "", so it overwrites. The result is always marked local and typed Android.
            if (null != localDevice && null != currentAccount) {
                currentAccount.setGearId(localDevice.getGearId());
                currentAccount.setRegId(localDevice.getRegId());
                currentAccount.setName("".equals(localDevice.getName()) ?
                                currentAccount.getName() : localDevice.getName());
                currentAccount.setBind(localDevice.isBind());
                currentAccount.setFlow(localDevice.getFlow());
                currentAccount.setNb(localDevice.getNb());
                currentAccount.setFriends(
                        localDevice.getFriends() == 0 ?
                                currentAccount.getFriends() : localDevice.getFriends()
                );
                currentAccount.setManager(localDevice.isManager());
                currentAccount.setLocal(true);
                currentAccount.setType(DeviceType.Android);
                currentAccount.setAlias(
                        "".equals(localDevice.getAlias()) ?
                                currentAccount.getAlias() : localDevice.getAlias()
                );

                currentAccount.setEndDate(localDevice.getEndDate());
                currentAccount.setDateFlow(localDevice.getDateFlow());
                // The merged stored object takes the place of the incoming one. When there is
                // incoming local data but no stored current account, the incoming object is saved
                // unchanged.
                localDevice = currentAccount;
            } else if (null == localDevice) {
                // With no local device in the list, the stored current account (possibly null) is
                // written back, so the local row survives the wipe below.
                localDevice = currentAccount;
            }

            // Clears every row, so the saves below insert into an empty table. A later account
            // with an already saved gear_id updates that row instead of adding one.
            removeAllAccount();
            if (null != localDevice) {
                saveAccount(localDevice);
            }

            for (Account account : deviceList) {
                saveAccount(account);
            }

            // Without this call, endTransaction rolls back, so an exception anywhere above leaves
            // the old rows, including the deleted ones, in place.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void loadDeviceList(LoadDeviceListCallback callback) {
        // Stays null when the table is empty, which leads to the -40 failure below.
        List<Account> deviceList = null;

        SQLiteDatabase database = mDbManager.getDataBase();
        String[] projection = {
                "gear_id",
                "reg_id",
                "name",
                "is_bind",
                "flow",
                "nb",
                "friends",
                "is_manager",
                "is_local",
                "type",
                "alias",
                "end_date",
                "date_flow",
        };

        Cursor cursor = null;
        cursor = database.query(
                "np_user",
                projection,
                null,
                null,
                null,
                null,
                null,
                null
        );

        // Local rows are inserted at index 0, so the local device leads the list. With several
        // local rows, the last one read ends up first.
        if (null != cursor && cursor.getCount() > 0) {
            deviceList = new ArrayList<Account>();
            while (cursor.moveToNext()) {
                Account account = cursorToAccount(cursor);
                if (account.isLocal()) {
                    deviceList.add(0, account);
                } else {
                    deviceList.add(account);
                }
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        if (null != deviceList && deviceList.size() > 0) {
            callback.onDeviceListLoaded(deviceList, null);
        } else {
            callback.onLoadFailed(-40, "Not Found from Database", null);
        }
    }

    @Override
    public void removeDevice(String gearId, RemoveDeviceCallback callback) {
        // The callback fires even when no row had this gear_id.
        removeAccount(gearId);
        callback.onDeviceRemoved();
    }

    @Override
    public void saveAccount(@NonNull Account account) {
        // Upserts by gear_id: a lookup decides between update and insert. Outside saveDeviceList,
        // the two steps do not run in one transaction.
        Account target = queryAccountByGid(account.getGearId());
        if (null != target) {
            updateAccount(account);
        } else {
            insertAccount(account);
        }
    }

    @Override
    public void refreshAccount() {
        throw new IllegalAccessError();
    }

    @Override
    public void refreshDevices() {
        throw new IllegalAccessError();
    }

    @Override
    public void login(@NonNull String phoneCode, @NonNull String phoneNumber,
                      @NonNull String verificationCode, @NonNull String androidId,
                      @NonNull LoginCallback callback) {
        throw new IllegalAccessError();
    }

    @Override
    public void migrate(@NonNull String oldPhoneCode, @NonNull String oldPhoneNumber,
                        @NonNull String verificationCode, @NonNull MigrateCallback callback) {
        throw new IllegalAccessError();
    }

    @Override
    public void changePhone(@NonNull String newPhoneCode, @NonNull String newPhoneNumber,
                            @NonNull String verificationToken, @NonNull ChangePhoneCallback callback) {
        throw new IllegalAccessError();
    }

    @Override
    public void sendMessage(@NonNull String phoneCode, @NonNull String phoneNumber,
                            @NonNull SendMessageCallback callback) {
        throw new IllegalAccessError();
    }

    @Override
    public void logUpload(String logStr, LogUploadCallback callback) {
        throw new IllegalAccessError();
    }

    @Override
    public void retrieveOldAccount(String mac, String imei,
                                   RetrieveOldAccountCallback callback) {
        throw new IllegalAccessError();
    }

    @Override
    public void reportConnectionFailedInfo(int networkType, long sourceIp, long redIp, long nodeIp, int port,
                                           int errCode, long timestamp) {
        throw new IllegalAccessError();
    }

    @Override
    public void loadSharedUrl(String source,
                              @Nullable String path, @Nullable Map<String, String> query,
                              boolean forceRefresh, LoadSharedUrlCallback callback) {
        // querySharedUrl never returns null. Its first element is null when no cache row exists
        // for this source.
        Pair<String, Pair<Long, Long>> cachedPair = querySharedUrl(source);

        if (null == cachedPair.first) {
            callback.onFailed(-41, "", null);
        } else {
            String tinyUrl = null;
            String cacheValue = cachedPair.first;
            // second.first is the write time in milliseconds and second.second is the lifetime
            // added to it.
            long cacheStart = cachedPair.second.first.longValue();
            long cacheExpires = cachedPair.second.second.longValue();

            // parse cache result
            JSONObject json = null;
            try {
                json = new JSONObject(cacheValue);
            } catch (JSONException e) {
                callback.onFailed(-10, "", null);
                return;
            }

            // An entry is stale once its write time plus its lifetime is before now. With updated
            // 1,000,000 and expires 86,400,000, it is valid through 87,400,000 and fails with -42
            // from 87,400,001 on. The parsed JSON is passed along with that failure.
            if (cacheStart + cacheExpires < System.currentTimeMillis()) {
                callback.onFailed(-42, "", json);
            } else {
                // A cached object without tinyurl succeeds with an empty string rather than
                // failing.
                tinyUrl = json.optString("tinyurl", "");
                callback.onSucceeded(tinyUrl);
            }
        }
    }

    @Override
    public void cacheSharedUrl(String original, JSONObject responseJSON) {
        // jsonString to cache in db
        JSONObject json = null;
        try {
            // The string round trip builds a separate object, so removing dialog does not change
            // responseJSON. If parsing fails, nothing is cached and no error is reported.
            json = new JSONObject(responseJSON.toString());
        } catch (JSONException e) {
            return;
        }
        if (json.has("dialog")) {
            json.remove("dialog");
        }
        String jsonStr = json.toString();

        // fill values
        ContentValues values = new ContentValues();
        // Uses the same key builder as querySharedUrl, so lookups and writes find the same row.
        values.put("key", getSharedUrlCacheKey(original));
        values.put("value", jsonStr);
        // Stores the write time and a fixed lifetime rather than an absolute expiry, and
        // loadSharedUrl adds the two together.
        values.put("updated", System.currentTimeMillis());
        values.put("expires", CACHE_EXPIRES_SHARED_URL);

        SQLiteDatabase databse = mDbManager.getDataBase();

        // Inserts when no row has this key, and otherwise overwrites the existing row in place,
        // which keeps one row per key.
        Pair<String, Pair<Long, Long>> cachedPair = querySharedUrl(original);
        if (null == cachedPair.first) {
            databse.insert(
                    "np_cache",
                    null,
                    values
            );
        } else {
            String where = "key=?";
            String[] whereArgs = { getSharedUrlCacheKey(original) };
            databse.update(
                    "np_cache",
                    values,
                    where,
                    whereArgs
            );
        }
    }

    /**
     * Returns the first row marked is_local=1, or null when there is none. Without an ORDER BY,
     * which row comes first among several local rows is not fixed.
     */
    private Account queryCurrentAccount() {
        SQLiteDatabase database = mDbManager.getDataBase();

        String[] projection = {
                "gear_id",
                "reg_id",
                "name",
                "is_bind",
                "flow",
                "nb",
                "friends",
                "is_manager",
                "is_local",
                "type",
                "alias",
                "end_date",
                "date_flow",
        };
        String selection = "is_local=1";

        Cursor cursor = null;
        cursor = database.query(
                "np_user",
                projection,
                selection,
                null,
                null,
                null,
                null
        );

        Account account = null;
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            account = cursorToAccount(cursor);
        }

        if (null != cursor) {
            cursor.close();
        }
        return account;
    }

    /**
     * Returns the row whose gear_id equals gid, or null. saveAccount relies on the null to choose
     * insert over update.
     */
    private Account queryAccountByGid(String gid) {
        SQLiteDatabase database = mDbManager.getDataBase();

        String[] projection = {
                "gear_id",
                "reg_id",
                "name",
                "is_bind",
                "flow",
                "nb",
                "friends",
                "is_manager",
                "is_local",
                "type",
                "alias",
                "end_date",
                "date_flow",
        };
        String selection = "gear_id=?";
        String selectionArgs[] = { gid };

        Cursor cursor = null;
        cursor = database.query(
                "np_user",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        Account account = null;
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            account = cursorToAccount(cursor);
        }

        if (null != cursor) {
            cursor.close();
        }

        return account;
    }

    /**
     * Writes a new row from every mapped column.
     */
    private void insertAccount(Account account) {
        SQLiteDatabase database = mDbManager.getDataBase();

        ContentValues values = accountToValues(account);

        database.insert(
                "np_user",
                null,
                values
        );
    }

    /**
     * Overwrites every mapped column of the row matching the account's gear_id, including
     * is_local.
     */
    private void updateAccount(Account account) {
        SQLiteDatabase database = mDbManager.getDataBase();

        String gid = account.getGearId();
        ContentValues values = accountToValues(account);
        String where = "gear_id = ?";
        String[] selectionArgs = { gid };
        database.update(
                "np_user",
                values,
                where,
                selectionArgs
        );
    }

    /**
     * Deletes only rows with this gear_id. Nothing happens when none match.
     */
    private void removeAccount(String gid) {
        SQLiteDatabase database = mDbManager.getDataBase();

        String where = "gear_id = ?";
        String[] selectionArgs = { gid };
        database.delete(
                "np_user",
                where,
                selectionArgs
        );
    }

    /**
     * Empties np_user. saveDeviceList runs this inside its transaction.
     */
    private void removeAllAccount() {
        SQLiteDatabase database = mDbManager.getDataBase();
        database.delete(
                "np_user",
                null,
                null
        );
    }

    /**
     * Booleans go in through ContentValues and cursorToAccount reads them back as integers, where
     * any non-zero value counts as true. The type is stored as its ordinal, so reordering
     * DeviceType constants changes how existing rows are read.
     */
    private ContentValues accountToValues(Account account) {
        ContentValues values = new ContentValues();
        values.put("gear_id", account.getGearId());
        values.put("reg_id", account.getRegId());
        values.put("name", account.getName());
        values.put("is_bind", account.isBind());
        values.put("flow", account.getFlow());
        values.put("nb", account.getNb());
        values.put("friends", account.getFriends());
        values.put("is_manager", account.isManager());
        values.put("is_local", account.isLocal());
        values.put("type", account.getType().ordinal());
        values.put("alias", account.getAlias());
        values.put("end_date", account.getEndDate());
        values.put("date_flow", account.getDateFlow());
        return values;
    }

    private Account cursorToAccount(Cursor cursor) {
        Account account = new Account();
        account.setGearId(cursor.getString(cursor.getColumnIndex("gear_id")));
        account.setRegId(cursor.getString(cursor.getColumnIndex("reg_id")));
        account.setName(cursor.getString(cursor.getColumnIndex("name")));
        account.setBind(cursor.getInt(cursor.getColumnIndex("is_bind")) == 0 ? false : true);
        account.setFlow(cursor.getLong(cursor.getColumnIndex("flow")));
        account.setNb(cursor.getLong(cursor.getColumnIndex("nb")));
        account.setFriends(cursor.getInt(cursor.getColumnIndex("friends")));
        account.setManager(cursor.getInt(cursor.getColumnIndex("is_manager")) == 0 ? false : true);
        account.setLocal(cursor.getInt(cursor.getColumnIndex("is_local")) == 0 ? false : true);

        // Matches the stored integer against each constant's ordinal by a linear scan.
        DeviceType type = null;
        DeviceType[] types = DeviceType.values();
        for (DeviceType deviceType: types) {
            if (cursor.getInt(cursor.getColumnIndex("type")) == deviceType.ordinal()) {
                type = deviceType;
                break;
            }
        }
        // An ordinal that matches no constant, such as 9 when fewer constants exist, falls back to
        // Other instead of leaving the type null.
        if (null == type) {
            type = DeviceType.Other;
        }
        account.setType(type);

        account.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
        account.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
        account.setDateFlow(cursor.getLong(cursor.getColumnIndex("date_flow")));
        return account;
    }

    /**
     * Returns the value with its write time and lifetime. When no row exists, the value is null
     * and both numbers stay 0.
     */
    private Pair<String, Pair<Long, Long>> querySharedUrl(String original) {
        String key = getSharedUrlCacheKey(original);
        String value = null;
        long updated = 0;
        long expires = 0;

        SQLiteDatabase database = mDbManager.getDataBase();

        String[] projection = {
                "value",
                "updated",
                "expires",
        };

        Cursor cursor = null;
        cursor = database.query(
                "np_cache",
                projection,
                "key=?",
                new String[] {key},
                null,
                null,
                null
        );

        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex("value"));
            updated = cursor.getLong(cursor.getColumnIndex("updated"));
            expires = cursor.getLong(cursor.getColumnIndex("expires"));
        }

        if (null != cursor) {
            cursor.close();
        }

        return new Pair<>(value, new Pair<>(updated, expires));
    }

    /**
     * Prefixes the source string, so the keys of shared-URL entries are namespaced within
     * np_cache.
     */
    private String getSharedUrlCacheKey(String original) {
        return "cache_shared_url_" + original;
    }
}
