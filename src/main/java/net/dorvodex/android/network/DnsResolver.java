/*
 * Resolves a host name through a native lookup against one DNS server and port, and returns IPv4
 * address and TTL pairs. Addresses cross the native boundary as unsigned 32-bit values held in
 * longs. ipToLong packs the server address before the call, and parseIpTTLString with longToIp
 * unpacks each returned "ip/ttl" string. Both resolve overloads run the same steps and differ only
 * in the flag handed to lookUp. getFlagIp turns a dotted string into such a flag.
 */
package net.dorvodex.android.network;

import android.util.Pair;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class DnsResolver {

    /**
     * Flag used by the shorter resolve overload, and returned by getFlagIp when its string cannot
     * be turned into an address.
     */
    private static final long FLAG_IP = 1757908443L;

    static {
        // Loaded in the static initializer so that lookUp is bound before any resolve call. A load
        // failure surfaces as UnsatisfiedLinkError when the class initializes.
        System.loadLibrary("network-lib");
    }

    public static List<Pair<InetAddress, Long>> resolve(String hostName, InetAddress dns, int port, boolean useUdp)
            throws UnknownHostException {
        List<Pair<InetAddress, Long>> addressList = new ArrayList<Pair<InetAddress, Long>>();

        long dnsList[] = new long[]{ipToLong(dns)};
        int portList[] = new int[]{port};

        // The native call takes parallel arrays of servers and ports; here each array holds
        // exactly one entry.
        String[] hostAddressList = lookUp(dnsList, portList, hostName, FLAG_IP, useUdp);

        // A null answer counts as failure and throws, while an empty array yields an empty list.
        if (hostAddressList == null)
            throw new UnknownHostException("Unknown Host: " + hostName);

        for (String ip : hostAddressList) {
            // Entries that parse to null are skipped rather than failing the whole lookup.
            Pair<InetAddress, Long> ipInfo = parseIpTTLString(ip);
            if (ipInfo != null) {
                addressList.add(ipInfo);
            }
        }
        return addressList;
    }

    public static List<Pair<InetAddress, Long>> resolve(String hostName, InetAddress dns, int port, boolean useUdp, long flagIp)
            throws UnknownHostException {
        List<Pair<InetAddress, Long>> addressList = new ArrayList<Pair<InetAddress, Long>>();

        long dnsList[] = new long[]{ipToLong(dns)};
        int portList[] = new int[]{port};

        String[] hostAddressList = lookUp(dnsList, portList, hostName, flagIp, useUdp);

        if (hostAddressList == null)
            throw new UnknownHostException("Unknown Host: " + hostName);

        for (String ip : hostAddressList) {
            Pair<InetAddress, Long> ipInfo = parseIpTTLString(ip);
            if (ipInfo != null) {
                addressList.add(ipInfo);
            }
        }
        return addressList;
    }

    /**
     * The string is parsed through InetAddress.getByName. Only an UnknownHostException falls back
     * to FLAG_IP.
     */
    public static long getFlagIp(String flagIp) {
        try {
            return ipToLong(flagIp);
        } catch (UnknownHostException e) {
            return FLAG_IP;
        }
    }

    private static long ipToLong(String ipaddress) throws UnknownHostException {
        InetAddress address = Inet4Address.getByName(ipaddress);
        return ipToLong(address);
    }

    private static long ipToLong(InetAddress ipaddress) {
        long ip = 0;
        int size = ipaddress.getAddress().length;

        for (int i = 0; i < size; ++i) {
            int b = ipaddress.getAddress()[i];
            ip += b & 0xFF;
            if (i != size - 1) {
                ip <<= 8;
            }
        }

        return ip;
    }

    /**
     * Inverse of ipToLong, filling from the last byte: 3232235778 yields bytes 192, 168, 1, 2.
     * Bits above the low 32 are ignored.
     */
    private static InetAddress longToIp(long ipaddress) throws UnknownHostException {
        InetAddress ip;

        byte[] address = new byte[4];
        for (int i = 0; i < 4; i++) {
            address[3 - i] = (byte) (ipaddress & 0xFF);
            ipaddress >>= 8;
        }
        ip = Inet4Address.getByAddress(address);

        return ip;
    }

    private static Pair<InetAddress, Long> parseIpTTLString(String str) {
        if (str.contains("/")) {
            String[] strList = str.split("/");
            long ip = Long.valueOf(strList[0]);
            long ttl = Long.valueOf(strList[1]);
            InetAddress ipaddress;
            try {
                ipaddress = longToIp(ip);
            } catch (UnknownHostException e) {
                return null;
            }

            return new Pair<>(ipaddress, ttl);
        }

        return null;
    }

    private static native String[] lookUp(long[] dnsList, int[] portList, String hostName, long flagIP, boolean useUdp);
}
