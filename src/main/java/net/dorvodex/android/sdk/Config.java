/*
 * Holds the cache file names that BoosterProxy deletes and writes, and RED_IP_LIST, which is
 * passed to Native.doInit. That array starts empty and its field is non-final.
 */
package net.dorvodex.android.sdk;

class Config {
    public static long RED_IP_LIST[] = new long[]{};

    public static final String OPEN_VPN_CA_FILE = "ca.crt";
    public static final String OPEN_VPN_CRT_FILE = "calmenix.crt";
    public static final String OPEN_VPN_KEY_FILE = "calmenix.key";

    public static final String OPEN_VPN_CA_BIN = "ca.bin";
    public static final String OPEN_VPN_CRT_BIN = "calmenix-1.bin";
    public static final String OPEN_VPN_KEY_BIN = "calmenix-2.bin";

}
