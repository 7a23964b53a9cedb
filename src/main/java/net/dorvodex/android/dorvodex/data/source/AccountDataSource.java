/*
 * Declares the contract that the account repository and its local and remote sources share for the
 * account, its device list, login and phone changes, shared URLs and diagnostic reports.
 * Asynchronous operations report through their own nested callback. Every callback has a failure
 * method that carries a status code, the response content and an optional JSON object. Save and
 * refresh methods return nothing and take no callback, so they only change stored or cached state.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.MessageResult;

import org.json.JSONObject;

/**
 * Access to the account, its devices and related account services.
 */
public interface AccountDataSource {

    /**
     * Besides success and failure, an account load can end in onRidNotMatch, which the repository
     * passes from the remote source to the caller.
     */
    interface LoadAccountCallback {

        /**
         * When the repository serves the account from its cache or from local storage, dialogInfo
         * is null; only remote loads forward one.
         */
        void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo);

        void onRidNotMatch();

        void onLoadFailed(int statusCode, String content, @Nullable JSONObject info);
    }

    /**
     * The repository fetches from the remote source whenever a locally stored device list has one
     * entry or fewer.
     */
    interface LoadDeviceListCallback {

        void onDeviceListLoaded(List<Account> deviceList, @Nullable DialogInfo dialogInfo);

        void onLoadFailed(int statusCode, String content, @Nullable JSONObject info);
    }

    interface LoginCallback {

        /**
         * localPhone comes from the remote source, and the repository passes it through unchanged.
         */
        void onSucceeded(@NonNull Account account, String localPhone, @Nullable DialogInfo dialogInfo);

        void onFailed(int statusCode, String content, @Nullable JSONObject info);
    }

    interface MigrateCallback {

        void onSucceeded(@NonNull Account account);

        void onFailed(int statusCode, String content, @Nullable JSONObject info);
    }

    interface ChangePhoneCallback {

        void onSucceeded(@NonNull Account account);

        void onFailed(int statusCode, String content, @Nullable JSONObject info);
    }

    interface SendMessageCallback {

        void onSendSucceed(MessageResult result, @Nullable DialogInfo dialogInfo);

        void onSendFailed(int statusCode, String content, JSONObject info);
    }

    interface RemoveDeviceCallback {

        void onDeviceRemoved();

        void onRemoveFailed(int statusCode, String content, @Nullable JSONObject info);
    }

    interface LogUploadCallback {

        void onUploadSucceed();

        void onUploadFailed(int statusCode, String content, JSONObject info);
    }

    interface RetrieveOldAccountCallback {
        /**
         * On success the remote lookup yields a phone string.
         */
        void onSucceed(String phone);

        void onFailed(int statusCode, String content, JSONObject info);
    }

    interface LoadSharedUrlCallback {
        void onSucceeded(String url);

        void onFailed(int statusCode, String content, JSONObject info);
    }

    /**
     * Consults the repository cache and dirty flag; the overload below lets the caller force a
     * remote load instead.
     */
    void loadAccount(@NonNull LoadAccountCallback callback);

    /* Loads the account, from the remote source when get is true. */
    void loadAccount(boolean get, @NonNull LoadAccountCallback callback);

    void login(@NonNull String countryCode, @NonNull String phoneNumber, @NonNull String code,
               @NonNull String androidId, @NonNull LoginCallback callback);

    void migrate(@NonNull String countryCode, @NonNull String phoneNumber, @NonNull String code,
                 @NonNull MigrateCallback callback);

    void changePhone(@NonNull String countryCode, @NonNull String phoneNumber, @NonNull String code,
                     @NonNull ChangePhoneCallback callback);

    void sendMessage(@NonNull String countryCode, @NonNull String phoneNumber,
                     @NonNull SendMessageCallback callback);

    void logUpload(String content, LogUploadCallback callback);

    void retrieveOldAccount(String macAccount, String imeiAccount, RetrieveOldAccountCallback callback);

    /**
     * Fire-and-forget report with no callback, so the caller learns nothing about delivery.
     */
    void reportConnectionFailedInfo(int socketFailedCount, long firstSocketFailTime, long lastSocketFailTime,
                                    long localIp, int curPort, int errCode, long curTime);

    /**
     * With needServer true the repository goes straight to the remote source; otherwise it tries
     * local storage first.
     */
    void loadSharedUrl(String account, @Nullable String title, @Nullable Map<String, String> pictures,
                       boolean needServer, LoadSharedUrlCallback callback);

    /**
     * Meant for the data source layers; the repository throws IllegalAccessError on every call.
     */
    void cacheSharedUrl(String account, JSONObject urlObject);

    void loadDeviceList(LoadDeviceListCallback callback);

    /**
     * A successful removal marks the repository's device cache dirty, and it does not edit the
     * cached list.
     */
    void removeDevice(String gearId, RemoveDeviceCallback callback);

    void saveAccount(@NonNull Account account);

    void saveDeviceList(@NonNull List<Account> accountList);

    /**
     * Only marks the cached account dirty; the next loadAccount(callback) then tries the remote
     * source first.
     */
    void refreshAccount();

    void refreshDevices();

}
