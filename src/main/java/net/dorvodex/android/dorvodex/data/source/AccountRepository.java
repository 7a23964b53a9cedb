/*
 * Serves account and device data from a single in-memory cache backed by a local source and a
 * remote source. Loads answer from the cache when it is present and not dirty. Otherwise a dirty
 * flag sends them to the remote source, and a clean but empty cache sends them to local storage.
 * Remote results, and the results of login, migrate and changePhone, are copied into the cache and
 * written to local storage before the caller receives the cached object. refreshAccount,
 * refreshDevices and a device removal only raise dirty flags, so the network is queried on the
 * next load. Other calls pass straight through to the remote source.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;
import java.util.Map;

import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;

import org.json.JSONObject;

public class AccountRepository implements AccountDataSource {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a partly built instance.
     */
    private static volatile AccountRepository INSTANCE = null;

    private AccountDataSource mAccountRemoteDataSource;

    private AccountDataSource mAccountLocalDataSource;

    /**
     * A single Account object that refreshAccountCache overwrites field by field, so callers that
     * were handed it earlier see later updates.
     */
    private Account mCacheAccount;

    /**
     * Holds the list reference itself; the repository makes no copy.
     */
    private List<Account> mCacheDevices;

    /**
     * The dirty flags are raised by refreshAccount, refreshDevices and removeDevice, and cleared
     * only inside the refresh*Cache helpers.
     */
    private boolean mCacheAccountIsDirty = false;

    private boolean mCacheDevicesIsDirty = false;

    // Prevent direct instantiation.
    private AccountRepository(@NonNull AccountRemoteDataSource accountRemoteDataSource,
                              @NonNull AccountLocalDataSource accountLocalDataSource) {
        // checkNotNull throws NullPointerException with the given message, so a missing source
        // fails at construction rather than on first use.
        mAccountRemoteDataSource = Preconditions.checkNotNull(accountRemoteDataSource,
                "accountRemoteDataSource is null");
        mAccountLocalDataSource = Preconditions.checkNotNull(accountLocalDataSource,
                "accountLocalDataSource is null");
    }

    /**
     * The arguments are used only by the call that creates the instance; later calls return the
     * existing repository and ignore what they pass.
     */
    public static AccountRepository getInstance(AccountRemoteDataSource accountRemoteDataSource,
                                                AccountLocalDataSource accountLocalDataSource) {

        if (INSTANCE == null) {
            synchronized (AccountRepository.class) {
                // Checking again inside the lock keeps two threads that both passed the first
                // check from each creating an instance.
                if (INSTANCE == null)
                    INSTANCE = new AccountRepository(accountRemoteDataSource, accountLocalDataSource);
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadAccount(@NonNull final LoadAccountCallback callback) {
        Preconditions.checkNotNull(callback);
        // Respond immediately with cache if available and not dirty.
        if (mCacheAccount != null && !mCacheAccountIsDirty) {
            callback.onAccountLoaded(mCacheAccount, null);
            return;
        }
        // When the cache is dirty the remote source is tried first. A remote failure falls back to
        // local storage, so the caller gets the stored account instead of an error, and hears of
        // failure only if local loading fails too. With a null cache that is not dirty, control
        // goes to the else branch and local storage.
        if (mCacheAccountIsDirty) {
            getAccountFromRemoteDataSource(new LoadAccountCallback() {
                @Override
                public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                    callback.onAccountLoaded(account, dialogInfo);
                }

                @Override
                public void onLoadFailed(int statusCode, String content, @Nullable JSONObject info) {
                    getAccountFromLocalDataSource(callback);
                }

                @Override
                public void onRidNotMatch() {
                    callback.onRidNotMatch();
                }
            });
        } else {
            // Query the local storage.
            getAccountFromLocalDataSource(callback);
        }
    }

    @Override
    public void loadAccount(boolean get, @NonNull final LoadAccountCallback callback) {
        // get true always queries the remote source, whatever the cache state. get false ignores
        // the dirty flag and returns any cached account, even a stale one.
        if (get) {
            getAccountFromRemoteDataSource(callback);
        } else {
            if (mCacheAccount != null) {
                callback.onAccountLoaded(mCacheAccount, null);
            } else {
                getAccountFromLocalDataSource(callback);
            }
        }
    }

    @Override
    public void login(@NonNull String countryCode, @NonNull String phoneNumber,
                      @NonNull String code, @NonNull String androidId,
                      @NonNull final LoginCallback callback) {
        mAccountRemoteDataSource.login(countryCode, phoneNumber, code, androidId, new LoginCallback() {
            @Override
            public void onSucceeded(@NonNull Account account, String localPhone, @Nullable DialogInfo dialogInfo) {
                // The caller receives mCacheAccount rather than the raw account, so manager and
                // local are already forced to true and the object is the shared cached one.
                AccountRepository.this.refreshAccountCache(account);
                AccountRepository.this.refreshAccountLocalDataSource(mCacheAccount);
                callback.onSucceeded(mCacheAccount, localPhone, dialogInfo);
            }

            @Override
            public void onFailed(int statusCode, String content, @Nullable JSONObject info) {
                callback.onFailed(statusCode, content, info);
            }
        });
    }

    @Override
    public void migrate(@NonNull String countryCode, @NonNull String phoneNumber,
                        @NonNull String code, @NonNull final MigrateCallback callback) {
        mAccountRemoteDataSource.migrate(countryCode, phoneNumber, code, new MigrateCallback() {
            @Override
            public void onSucceeded(@NonNull Account account) {
                // Same cache-then-persist order as login, so local storage always holds the cached
                // copy.
                AccountRepository.this.refreshAccountCache(account);
                AccountRepository.this.refreshAccountLocalDataSource(mCacheAccount);
                callback.onSucceeded(mCacheAccount);
            }

            @Override
            public void onFailed(int statusCode, String content, @Nullable JSONObject info) {
                callback.onFailed(statusCode, content, info);
            }
        });
    }

    @Override
    public void changePhone(@NonNull String countryCode, @NonNull String phoneNumber,
                            @NonNull String code, @NonNull final ChangePhoneCallback callback) {
        mAccountRemoteDataSource.changePhone(countryCode, phoneNumber, code, new ChangePhoneCallback() {
            @Override
            public void onSucceeded(@NonNull Account account) {
                AccountRepository.this.refreshAccountCache(account);
                AccountRepository.this.refreshAccountLocalDataSource(mCacheAccount);
                callback.onSucceeded(mCacheAccount);
            }

            @Override
            public void onFailed(int statusCode, String content, @Nullable JSONObject info) {
                callback.onFailed(statusCode, content, info);
            }
        });
    }

    @Override
    public void sendMessage(@NonNull String countryCode, @NonNull String phoneNumber,
                            @NonNull SendMessageCallback callback) {
        // Pass-through that neither reads nor updates the cache.
        mAccountRemoteDataSource.sendMessage(countryCode, phoneNumber, callback);
    }

    @Override
    public void logUpload(String content, LogUploadCallback callback) {
        mAccountRemoteDataSource.logUpload(content, callback);
    }

    @Override
    public void retrieveOldAccount(String macAccount, String imeiAccount, RetrieveOldAccountCallback callback) {
        mAccountRemoteDataSource.retrieveOldAccount(macAccount, imeiAccount, callback);
    }

    @Override
    public void reportConnectionFailedInfo(int socketFailedCount, long firstSocketFailTime,
                                           long lastSocketFailTime, long localIp, int curPort,
                                           int errCode, long curTime) {
        mAccountRemoteDataSource.reportConnectionFailedInfo(socketFailedCount, firstSocketFailTime,
                lastSocketFailTime, localIp, curPort, errCode, curTime);
    }

    @Override
    public void loadSharedUrl(String account, @Nullable String title, @Nullable Map<String, String> pictures,
                              boolean needServer, LoadSharedUrlCallback callback) {
        if (needServer) {
            // The caller's callback goes directly to the remote source, so local storage is
            // neither read nor written on this path.
            mAccountRemoteDataSource.loadSharedUrl(account, title, pictures, true, callback);
        } else {
            mAccountLocalDataSource.loadSharedUrl(account, title, pictures, false, new LoadSharedUrlCallback() {
                @Override
                public void onSucceeded(String url) {
                    callback.onSucceeded(url);
                }

                @Override
                public void onFailed(int statusCode, String content, JSONObject info) {
                    // Local failure with status -42 and a non-null info counts as success. The
                    // caller receives the "tinyurl" value, or "" when the key is missing, and a
                    // remote reload then runs with both of its outcomes discarded.
                    if (statusCode == -42 && info != null) {
                        String tinyUrl = info.optString("tinyurl", "");
                        callback.onSucceeded(tinyUrl);
                        // Reload from the remote source; the result is ignored.
                        mAccountRemoteDataSource.loadSharedUrl(account, title, pictures, true, new LoadSharedUrlCallback() {
                            @Override
                            public void onSucceeded(String url) {

                            }

                            @Override
                            public void onFailed(int statusCode, String content, JSONObject info) {

                            }
                        });
                    } else {
                        // Any other local failure, including -42 with null info, is retried
                        // remotely with the caller's own callback, so the caller gets the remote
                        // result or failure.
                        mAccountRemoteDataSource.loadSharedUrl(account, title, pictures, true, callback);
                    }
                }
            });
        }
    }

    /**
     * Throws IllegalAccessError on every call.
     */
    @Override
    public void cacheSharedUrl(String account, JSONObject urlObject) {
        // this interface should not be invoked by repository
        throw new IllegalAccessError();
    }

    @Override
    public void loadDeviceList(final LoadDeviceListCallback callback) {
        Preconditions.checkNotNull(callback);
        // respond immediately with cache if available and not dirty
        if (mCacheDevices != null && !mCacheDevicesIsDirty) {
            callback.onDeviceListLoaded(mCacheDevices, null);
            return;
        }
        // A dirty device cache is always reloaded remotely, even when a cached list exists.
        if (mCacheDevicesIsDirty) {
            getDevicesFromRemoteDataSource(callback);
        } else {
            // query the local storage if available. If not, query the network.
            mAccountLocalDataSource.loadDeviceList(new LoadDeviceListCallback() {
                @Override
                public void onDeviceListLoaded(List<Account> deviceList, @Nullable DialogInfo dialogInfo) {
                    // A local list of zero or one entries is treated as insufficient and fetched
                    // remotely. With two or more entries, that list is cached and returned without
                    // being written back to local storage.
                    if (deviceList.size() <= 1) {
                        getDevicesFromRemoteDataSource(callback);
                    } else {
                        refreshDevicesCache(deviceList);
                        callback.onDeviceListLoaded(mCacheDevices, null);
                    }
                }

                @Override
                public void onLoadFailed(int statusCode, String content, @Nullable JSONObject info) {
                    // A local failure reaches the caller directly, with no remote attempt.
                    callback.onLoadFailed(statusCode, content, info);
                }
            });
        }
    }

    @Override
    public void removeDevice(String gearId, final RemoveDeviceCallback callback) {
        mAccountRemoteDataSource.removeDevice(gearId, new RemoveDeviceCallback() {
            @Override
            public void onDeviceRemoved() {
                // The removed device stays in mCacheDevices; the dirty flag makes the next
                // loadDeviceList fetch the list remotely.
                mCacheDevicesIsDirty = true;
                callback.onDeviceRemoved();
            }

            @Override
            public void onRemoveFailed(int statusCode, String content, @Nullable JSONObject info) {
                callback.onRemoveFailed(statusCode, content, info);
            }
        });
    }

    @Override
    public void saveAccount(@NonNull Account account) {
        // The cached copy is persisted, so local storage also gets manager and local set to true.
        refreshAccountCache(account);
        refreshAccountLocalDataSource(mCacheAccount);
    }

    @Override
    public void saveDeviceList(@NonNull List<Account> deviceList) {
        refreshDevicesCache(deviceList);
        refreshDevicesLocalDataSource(mCacheDevices);
    }

    @Override
    public void refreshAccount() {
        mCacheAccountIsDirty = true;
    }

    @Override
    public void refreshDevices() {
        mCacheDevicesIsDirty = true;
    }

    /**
     * Shared remote path for account loads: it updates the cache, persists it and forwards
     * dialogInfo. Failures and onRidNotMatch go to the caller unchanged.
     */
    private void getAccountFromRemoteDataSource(@NonNull final LoadAccountCallback callback) {
        mAccountRemoteDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                refreshAccountCache(account);
                refreshAccountLocalDataSource(mCacheAccount);
                callback.onAccountLoaded(mCacheAccount, dialogInfo);
            }

            @Override
            public void onLoadFailed(int statusCode, String content, @Nullable JSONObject info) {
                callback.onLoadFailed(statusCode, content, info);
            }

            @Override
            public void onRidNotMatch() {
                callback.onRidNotMatch();
            }
        });
    }

    /**
     * Creates the cached Account on first use, then copies the listed fields from the source.
     * Fields not copied here keep their earlier values in the cached object.
     */
    private void refreshAccountCache(Account account) {
        if (mCacheAccount == null) {
            mCacheAccount = new Account();
        }
        mCacheAccount.setGearId(account.getGearId());
        mCacheAccount.setRegId(account.getRegId());
        mCacheAccount.setName(account.getName());
        mCacheAccount.setBind(account.isBind());
        mCacheAccount.setFlow(account.getFlow());
        mCacheAccount.setNb(account.getNb());
        mCacheAccount.setFriends(account.getFriends());
        // manager and local are set to true whatever the incoming account holds.
        mCacheAccount.setManager(true);
        mCacheAccount.setLocal(true);
        mCacheAccount.setType(account.getType());
        mCacheAccount.setAlias(account.getAlias());
        mCacheAccount.setEndDate(account.getEndDate());
        mCacheAccount.setDateFlow(account.getDateFlow());
        mCacheAccount.setForce(account.getForce());
        mCacheAccount.setLess(account.getLess());
        mCacheAccount.setNeedAlert(account.getNeedAlert());
        // Any successful load, save, login, migrate or phone change therefore clears a pending
        // refreshAccount request.
        mCacheAccountIsDirty = false;
    }

    private void refreshAccountLocalDataSource(Account account) {
        mAccountLocalDataSource.saveAccount(account);
    }

    /**
     * Local loads update the cache but are not written back, and dialogInfo is dropped in favour
     * of null.
     */
    private void getAccountFromLocalDataSource(@NonNull final LoadAccountCallback callback) {
        mAccountLocalDataSource.loadAccount(new LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                refreshAccountCache(account);
                callback.onAccountLoaded(mCacheAccount, null);
            }

            @Override
            public void onRidNotMatch() {
                // Ignored for the local data source.
            }

            @Override
            public void onLoadFailed(int statusCode, String content, @Nullable JSONObject info) {
                callback.onLoadFailed(statusCode, content, info);
            }
        });
    }

    /**
     * Remote device loads replace the cache, persist it and forward the remote dialogInfo to the
     * caller.
     */
    private void getDevicesFromRemoteDataSource(@NonNull final LoadDeviceListCallback callback) {
        mAccountRemoteDataSource.loadDeviceList(new LoadDeviceListCallback() {
            @Override
            public void onDeviceListLoaded(List<Account> deviceList, @Nullable DialogInfo dialogInfo) {
                refreshDevicesCache(deviceList);
                refreshDevicesLocalDataSource(mCacheDevices);
                callback.onDeviceListLoaded(mCacheDevices, dialogInfo);
            }

            @Override
            public void onLoadFailed(int statusCode, String content, @Nullable JSONObject info) {
                callback.onLoadFailed(statusCode, content, info);
            }
        });
    }

    private void refreshDevicesCache(List<Account> deviceList) {
        // The caller's list becomes the cache itself, so later changes to that list show up in
        // cached results.
        mCacheDevices = deviceList;
        mCacheDevicesIsDirty = false;
    }

    private void refreshDevicesLocalDataSource(List<Account> deviceList) {
        mAccountLocalDataSource.saveDeviceList(deviceList);
    }

}
