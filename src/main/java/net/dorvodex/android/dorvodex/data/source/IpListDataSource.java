/*
 * Contract for resolving a hostname to IP address strings through a given DNS server string,
 * forcing the next lookups to bypass cached lists, and storing a hostname's list with an expiry
 * time.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * 读取ip清单
 */
public interface IpListDataSource {

    //加载IP地址
    interface LoadHostIpListCallBack{
        void onSuccessLoadIpList(String hostname, List<String> ipList);
        /**
         * A failure may still carry a list of addresses, which is why ipList is nullable.
         */
        void onFailedLoadIpList(int heminfDNSCode, String errMsg, String hostname, @Nullable List<String> ipList);
    }

    /**
     * 加载DNS IP地址
     */
    void loadHostIpList(@NonNull String heminfDNS, String hostname, LoadHostIpListCallBack callBack);

    /**
     * 强制更新ip清单缓存
     */
    void forceRefresh();

    /**
     * 更新DNS ip列表
     */
    void updateHostIpListCache(String hostname, List<String> ipList, long expiredTime);
}
