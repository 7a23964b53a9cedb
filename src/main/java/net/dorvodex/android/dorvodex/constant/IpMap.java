/*
 * Keeps an in-memory table from host name to IP address lists, seeded with one default address
 * each for Constant.HOST_API_SECONDARY and Constant.HOST_PURCHASE. A read-write lock guards the
 * table. Both get(String) and put treat Constant.HOST_API as HOST_API_SECONDARY, so the two names
 * share one entry.
 */
package net.dorvodex.android.dorvodex.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 存储本地DNS解析表
 */
public final class IpMap {
    /**
     * 默认API服务器IP
     */
    public static final String IP_API_DEFAULT = "203.0.113.10";
    /**
     * 默认购买服务器IP
     */
    public static final String IP_PURCHASE_DEFAULT = "203.0.113.20";

    /**
     * 读写锁
     */
    private static ReadWriteLock DNS_MAP_LOCK = new ReentrantReadWriteLock ();
    /**
     * IP映射表
     */
    private static Map<String, List<String>> hostIpMap = new HashMap<> ();

    static {
        /**
         * 加入初始的API主机对应关系
         */
        List<String> defaultApi = new ArrayList<> ();
        defaultApi.add (IP_API_DEFAULT);
        hostIpMap.put (Constant.HOST_API_SECONDARY, defaultApi);

        /**
         * 购买支付服务器默认IP
         */
        List<String> defaultBuy = new ArrayList<> ();
        defaultBuy.add (IP_PURCHASE_DEFAULT);
        hostIpMap.put (Constant.HOST_PURCHASE, defaultBuy);
    }

    /**
     * 获取主机IP映射
     *
     * @param hostname 主机名称
     * @return null 无主机匹配，否则为IP地址列表
     */
    public static List<String> get(String hostname) {
        // The host name match is case-insensitive; other names are looked up exactly as given.
        if (Constant.HOST_API.equalsIgnoreCase (hostname)) {
            hostname = Constant.HOST_API_SECONDARY;
        }
        IpMap.DNS_MAP_LOCK.readLock ().lock ();
        // Returns the stored list object itself rather than a copy, or null when the host has no
        // entry.
        List<String> result = IpMap.hostIpMap.get (hostname);
        IpMap.DNS_MAP_LOCK.readLock ().unlock ();

        return result;
    }

    /**
     * 获取全部的IP列表
     *
     * @return 全部主机的IP地址列表
     */
    public static List<String> get() {
        List<String> result = new ArrayList<> ();
        IpMap.DNS_MAP_LOCK.readLock ().lock ();
        // Builds a new flat list of every host's addresses; an address stored under two hosts
        // appears twice, and order follows HashMap iteration.
        for (String key : IpMap.hostIpMap.keySet ()) {
            for (String ip : IpMap.hostIpMap.get (key)) {
                result.add (ip);
            }
        }
        IpMap.DNS_MAP_LOCK.readLock ().unlock ();
        return result;
    }

    /**
     * 存储指定主机IP列表
     *
     * @param hostname 主机名称
     * @param ipList   IP地址集合
     */
    public static void put(String hostname, List<String> ipList) {
        if (Constant.HOST_API.equalsIgnoreCase (hostname)) {
            hostname = Constant.HOST_API_SECONDARY;
        }

        IpMap.DNS_MAP_LOCK.writeLock ().lock ();
        try {
            List<String> current = IpMap.hostIpMap.get (hostname);
            // Stored addresses missing from ipList are appended to it, then ipList replaces the
            // entry, so no stored address is dropped: stored [A, B] with new [C, A] becomes [C, A,
            // B]. ipList must be non-null and modifiable.
            if (current != null && current.size () > 0) {
                for (String ip : current) {
                    if (!ipList.contains (ip)) {
                        ipList.add (ip);
                    }
                }
            }
            IpMap.hostIpMap.put (hostname, ipList);
        } finally {
            IpMap.DNS_MAP_LOCK.writeLock ().unlock ();
        }
    }
}
