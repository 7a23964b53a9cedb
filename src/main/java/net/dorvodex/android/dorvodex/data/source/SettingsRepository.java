/*
 * Serves settings data by sending each call to a remote or a local source, and keeps the redirect
 * IP list in an in-memory cache. Host updates, host refreshes and block-DNS queries go to the
 * local source. Update info and notify-back dialogs go to the remote source. A redirect IP list
 * load checks the cache first, then the local source, then the network, and each successful load
 * stores the list in the cache and clears the dirty flag.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;

import org.json.JSONObject;

public class SettingsRepository implements SettingsDataSource {

    private SettingsDataSource mSettingsRemoteDataSource;
    private SettingsDataSource mSettingsLocalDataSource;
    /**
     * Last list handed to a caller after a local or remote load; null until the first successful
     * load.
     */
    private List<String> mCacheRedirectIpList;

    /**
     * Set by refreshRedirectIpList and cleared only by refreshRedirectIpListCache; while it is
     * true, loads skip both the cache and the local source.
     */
    private boolean mCacheRedirectIpListIsDirty = false;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SettingsRepository INSTANCE;

    // Prevent direct instantiation.
    private SettingsRepository(@NonNull SettingsRemoteDataSource settingsRemoteDataSource,
                               @NonNull SettingsLocalDataSource settingsLocalDataSource) {
        mSettingsRemoteDataSource = settingsRemoteDataSource;
        mSettingsLocalDataSource = settingsLocalDataSource;
    }

    /**
     * The arguments matter only on the call that creates the instance; later calls return the same
     * repository and ignore the sources they pass.
     */
    public static SettingsRepository getInstance(SettingsRemoteDataSource settingsRemoteDataSource,
                                                 SettingsLocalDataSource settingsLocalDataSource) {
        if (INSTANCE == null) {
            synchronized (SettingsRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SettingsRepository(settingsRemoteDataSource, settingsLocalDataSource);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void refreshHosts() {
        mSettingsLocalDataSource.refreshHosts();
    }

    @Override
    public void updateHost(String domain, String hostIp) {
        // A null or empty hostIp is dropped, so the local source only ever receives non-empty IPs.
        if (hostIp != null && !"".equals(hostIp)) {
            mSettingsLocalDataSource.updateHost(domain, hostIp);
        }
    }

    @Override
    public void loadUpdateInfoCallback(LoadUpdateInfoCallback callback) {
        mSettingsRemoteDataSource.loadUpdateInfoCallback(callback);
    }

    @Override
    public void loadNotifyBack(String versionCode, LoadNotifyBackDialogCallBack loadNotifyBackDialogCallBack) {
        // Both outcomes are forwarded unchanged, and nothing from the dialog result is cached.
        mSettingsRemoteDataSource.loadNotifyBack(versionCode, new LoadNotifyBackDialogCallBack() {
            @Override
            public void onSuccessLoadDialog(DialogInfo dialogInfo) {
                loadNotifyBackDialogCallBack.onSuccessLoadDialog(dialogInfo);
            }
            @Override
            public void onFailedNotifyBack(int statusCode, String msg, JSONObject json) {
                loadNotifyBackDialogCallBack.onFailedNotifyBack(statusCode, msg, json);
            }
        });
    }

    /**
     * Example: after refreshRedirectIpList the dirty flag is true, so even with a cached list the
     * first test fails and the second sends the call straight to the network.
     */
    @Override
    public void loadRedirectIpList(LoadRedirectIpListCallback callback) {
        // Respond immediately with cache if available and not dirty.
        if (mCacheRedirectIpList != null && !mCacheRedirectIpListIsDirty) {
            callback.onRedirectIpListLoaded(mCacheRedirectIpList);
            return;
        }

        if (mCacheRedirectIpListIsDirty) {
            // If the cache is dirty we need to fetch new data from the network.
            getRedirectIpListFromRemoteDataSource(callback);
        } else {
            // Query the local storage if available. If not, query the network.
            mSettingsLocalDataSource.loadRedirectIpList(new LoadRedirectIpListCallback() {
                @Override
                public void onRedirectIpListLoaded(List<String> ipList) {
                    refreshRedirectIpListCache(ipList);
                    callback.onRedirectIpListLoaded(ipList);
                }

                @Override
                public void onFailed(int statusCode, String msg, JSONObject json, @Nullable List<String> ipList) {
                    // -41, and any code other than -42, go straight to the remote source, and a
                    // remote failure reaches the caller unchanged.
                    if (statusCode == -41) {
                        getRedirectIpListFromRemoteDataSource(callback);
                    } else if (statusCode == -42) {
                        // Load from remote, keeping the local list as a fallback
                        getRedirectIpListFromRemoteDataSource(new LoadRedirectIpListCallback() {
                            @Override
                            public void onRedirectIpListLoaded(List<String> ipList) {
                                refreshRedirectIpListCache(ipList);
                                callback.onRedirectIpListLoaded(ipList);
                            }
                            // If the remote fetch fails as well, the caller still gets a success
                            // carrying the local list from the outer failure, possibly null, and
                            // that list is not stored in the cache.
                            @Override
                            public void onFailed(int statusCode, String msg, JSONObject json, @Nullable List<String> ipListIgnore) {
                                //return the list loaded from local storage
                                callback.onRedirectIpListLoaded(ipList);
                            }
                        });
                    } else {
                        // we need refresh data
                        getRedirectIpListFromRemoteDataSource(callback);
                    }
                }
            });
        }
    }

    @Override
    public void refreshRedirectIpList() {
        // Only flags the cache; nothing is fetched until the next loadRedirectIpList call.
        mCacheRedirectIpListIsDirty = true;
    }

    @Override
    public void cacheRedirectIpList(JSONObject originJson) {
        // Always throws IllegalAccessError; the repository does not accept this call.
        throw new IllegalAccessError();
    }

    @Override
    public void setIsBlockDNS(boolean isBlockDNS) {
        throw new IllegalAccessError();
    }

    @Override
    public void queryBlockDNS(final QueryBlockDNSMsgResultCallBack queryBlockDNSMsgResultCallBack) {
        // Delegates only to the local source and relays whichever of the two results it reports;
        // the answer is not cached.
        mSettingsLocalDataSource.queryBlockDNS(new QueryBlockDNSMsgResultCallBack() {
            @Override
            public void onIsBlockDNS(boolean isBlockDNS) {
                queryBlockDNSMsgResultCallBack.onIsBlockDNS(isBlockDNS);
            }

            @Override
            public void onNoBlockDNSRecord(boolean isBlockDNSType) {
                queryBlockDNSMsgResultCallBack.onNoBlockDNSRecord(isBlockDNSType);
            }
        });
    }

    /**
     * On success the cache is updated before the caller is notified, so a reload started inside
     * the callback hits the cache. A failure passes through with its optional list untouched.
     */
    private void getRedirectIpListFromRemoteDataSource(final LoadRedirectIpListCallback callback) {
        mSettingsRemoteDataSource.loadRedirectIpList(new LoadRedirectIpListCallback() {
            @Override
            public void onRedirectIpListLoaded(List<String> ipList) {
                refreshRedirectIpListCache(ipList);
                callback.onRedirectIpListLoaded(ipList);
            }

            @Override
            public void onFailed(int statusCode, String msg, JSONObject json, @Nullable List<String> ipList) {
                callback.onFailed(statusCode, msg, json, ipList);
            }
        });
    }

    private void refreshRedirectIpListCache(List<String> ipList) {
        mCacheRedirectIpList = ipList;
        mCacheRedirectIpListIsDirty = false;
    }
}
