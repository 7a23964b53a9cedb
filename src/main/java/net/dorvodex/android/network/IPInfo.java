/*
 * Exposes one native call that fills and returns an IpDirectResultInfo, loading its library when
 * the class initializes.
 */
package net.dorvodex.android.network;

public class IPInfo {
    static {
        System.loadLibrary("network-lib");
    }

    public static native IpDirectResultInfo getIpInfo(String url, int retryTime, int timeout, long[] portList,
            long[] dnsList, IpDirectResultInfo resultInfo);
}
