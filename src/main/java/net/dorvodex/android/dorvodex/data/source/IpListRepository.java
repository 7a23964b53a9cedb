/*
 * Resolves hostnames to IP lists. Lookups normally go through the local cache and, after
 * forceRefresh, through the remote source. Every list delivered as a success is also put into
 * IpMap under its hostname. The refresh flag is static and is cleared only by a successful remote
 * lookup, so all lookups stay remote until one succeeds.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.constant.IpMap;
import net.dorvodex.android.dorvodex.data.source.local.IpListLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.IpListRemoteDataSource;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

/**
 * IpLIst Repository
 */

public class IpListRepository implements IpListDataSource{

    private static volatile IpListRepository INSTANCE = null;

    /**
     * Static, so it is shared across the class, not tied to one instance. Remote failures leave it
     * set.
     */
    private static boolean mCacheIpListRefresh = false;


    private IpListRemoteDataSource mIpRemoteDataSource;
    private IpListLocalDataSource mIpLocalDataSource;

    private IpListRepository(@NonNull IpListRemoteDataSource remoteDataSource, @NonNull IpListLocalDataSource localDataSource) {
        mIpRemoteDataSource = Preconditions.checkNotNull(remoteDataSource);
        mIpLocalDataSource = Preconditions.checkNotNull(localDataSource);
    }

    /**
     * Only the first call's sources are kept; later arguments are ignored.
     */
    public static IpListRepository getInstance(IpListRemoteDataSource ipRemoteSource, IpListLocalDataSource ipLocalDataSource) {
        if (INSTANCE == null) {
            synchronized (IpListRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IpListRepository(ipRemoteSource, ipLocalDataSource);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void forceRefresh() {
        mCacheIpListRefresh = true;
    }

    @Override
    public void updateHostIpListCache(String hostname, List<String> ipList, long expiredTime) {
        mIpLocalDataSource.updateHostIpListCache(hostname, ipList, expiredTime);
    }


    @Override
    public void loadHostIpList(@NonNull String heminfDNS, String hostname, final LoadHostIpListCallBack callback) {
        DorvodexLogger.debugNoSave("DNS",heminfDNS, hostname, mCacheIpListRefresh);
        // A null DNS string throws here, before either source is called; the debug log above has
        // already run.
        Preconditions.checkNotNull(heminfDNS, "DNS is null");
        if (mCacheIpListRefresh) {
            getRemoteIpListData(heminfDNS, hostname, callback);
        } else {
            mIpLocalDataSource.loadHostIpList(heminfDNS, hostname, new LoadHostIpListCallBack() {
                @Override
                public void onSuccessLoadIpList(String hostname, List<String> ipList) {
                    updateHostIp(hostname, ipList);
                    callback.onSuccessLoadIpList(hostname, ipList);
                }

                @Override
                public void onFailedLoadIpList(int heminfDNSCode, String errMsg, String hostname, @Nullable List<String> ipList) {
                    // Code -42 is a failure that still carries a list, and it is delivered as a
                    // success and put into IpMap. Every other code, -41 included, fails with a
                    // null list even when the source supplied one.
                    if (heminfDNSCode == -42) {
                        callback.onSuccessLoadIpList(hostname, ipList);
                        updateHostIp(hostname, ipList);
                    } else if (heminfDNSCode == -41) {
                        callback.onFailedLoadIpList(heminfDNSCode, errMsg, hostname, null);
                    } else {
                        callback.onFailedLoadIpList(heminfDNSCode, errMsg, hostname, null);
                    }
                }
            });
        }
    }

    /**
     * Unlike the local path, failures pass through unchanged, including any list the remote source
     * supplied.
     */
    private void getRemoteIpListData(String heminfDNS, String hostname, final LoadHostIpListCallBack callBack) {
        mIpRemoteDataSource.loadHostIpList(heminfDNS, hostname, new LoadHostIpListCallBack() {
            @Override
            public void onSuccessLoadIpList(String hostname, List<String> ipList) {
                mCacheIpListRefresh = false;
                updateHostIp(hostname, ipList);
                callBack.onSuccessLoadIpList(hostname, ipList);
            }

            @Override
            public void onFailedLoadIpList(int heminfDNSCode, String errMsg, String hostname, @Nullable List<String> ipList) {
                callBack.onFailedLoadIpList(heminfDNSCode, errMsg, hostname, ipList);
            }
        });
    }

    /**
     * Publishes the list to IpMap under the host, replacing whatever the map does with an earlier
     * list for it.
     */
    private void updateHostIp(String host, List<String> iplist) {
        IpMap.put(host, iplist);
    }
}
