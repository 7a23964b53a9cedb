/*
 * Resolves a hostname to its IP addresses by querying a given DNS server directly, reports them to
 * a callback, then stores them in IpListLocalDataSource with an expiry. loadHostIpList turns the
 * resolver's address and TTL pairs into address strings and a single expiry. resolveHostname does
 * the lookup, retries a fixed fallback server on port 443 when the first one fails, and writes hex
 * and plain debug logs plus a timing event for each success. Only loads are served; the refresh
 * and cache-update entry points always throw.
 */
package net.dorvodex.android.dorvodex.data.source.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gdata.util.common.base.Preconditions;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.dorvodex.android.dorvodex.data.source.IpListDataSource;
import net.dorvodex.android.dorvodex.data.source.local.IpListLocalDataSource;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.network.DnsResolver;

public class IpListRemoteDataSource implements IpListDataSource {
    /**
     * Volatile for the double-checked locking in getInstance; the first caller's context decides
     * which local data source is used.
     */
    private static volatile IpListRemoteDataSource INSTANCE;


    private IpListLocalDataSource mIpListLocalDataSource;

    private IpListRemoteDataSource(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        mIpListLocalDataSource = IpListLocalDataSource.getInstance(context);
    }

    public static IpListRemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (IpListRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IpListRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void forceRefresh() {
        // This source only resolves; a forced refresh always throws IllegalAccessError.
        throw new IllegalAccessError();
    }

    @Override
    public void updateHostIpListCache(String hostname, List<String> ipList, long expireSec) {
        throw new IllegalAccessError();
    }

    @Override
    public void loadHostIpList(@NonNull String dns, String hostname, final LoadHostIpListCallBack loadHostIpListCallBack) {
        try {
            List<String> ipList = new ArrayList<>();
            long expireSec = 0;

            // The dns argument is parsed by InetAddress.getByName, so an unparseable server string
            // fails with UnknownHostException and takes the same -21 path as a failed lookup.
            List<Pair<InetAddress, Long>> ipInfo = resolveHostname(hostname, InetAddress.getByName(dns), 53);


            // keep the smallest expire time of all resolved addresses
            for (Iterator<Pair<InetAddress, Long>> iterator = ipInfo.iterator(); iterator.hasNext(); ) {
                Pair<InetAddress, Long> pair = iterator.next();
                ipList.add(pair.first.getHostAddress());
                long tempExpire = pair.second;
                // A zero expiry so far counts as unset and is replaced by the next value;
                // otherwise the smaller one wins. Example: TTLs 300, 60, 120 give 60, and an empty
                // result leaves 0.
                if (expireSec == 0) {
                    expireSec = tempExpire;
                }
                if (tempExpire < expireSec) {
                    expireSec = tempExpire;
                }
            }

            // The caller hears of the result before the cache is written, and an empty address
            // list is still reported as success.
            loadHostIpListCallBack.onSuccessLoadIpList(hostname, ipList);

            mIpListLocalDataSource.updateHostIpListCache(hostname, ipList, expireSec);

        } catch (UnknownHostException e) {
            // Reached when both the given server and the fallback fail, or the server address
            // can't be parsed; no partial list is passed.
            loadHostIpListCallBack.onFailedLoadIpList(-21, e.getMessage(), hostname, null);
        }

    }

    /**
     * Returns address and TTL pairs from DnsResolver.resolve; an UnknownHostException leaves this
     * method only after the fallback attempt has failed too.
     */
    private List<Pair<InetAddress, Long>> resolveHostname(String hostname, InetAddress ns, int port) throws UnknownHostException {

        byte[] b = ns.getHostAddress().getBytes();
        byte[] bb = hostname.getBytes();

        // The saved log line holds the hostname bytes and then the server address text bytes, each
        // as two hex characters (space-padded below 0x10), so one string records what was asked of
        // which server.
        StringBuilder sbb = new StringBuilder();

        for (byte t : bb) {
            sbb.append(String.format(Locale.CHINA, "%2x", t));
        }

        for (byte t : b) {
            sbb.append(String.format(Locale.CHINA, "%2x", t));
        }

        DorvodexLogger.debugAndSave("DNS", sbb.toString());
        DorvodexLogger.debugNoSave("DNS", hostname, ns.getHostAddress(), "?");

        List<Pair<InetAddress, Long>> ipInfo;

        try {
            long startTime = System.currentTimeMillis();

            // Queried on the port passed in, which loadHostIpList sets to 53; the last argument is
            // true here and false in the fallback.
            ipInfo = DnsResolver.resolve(hostname, ns, port, true);

            // Elapsed milliseconds of the lookup alone, sent with the hostname and server address
            // as a DNS Success event.
            long time = System.currentTimeMillis() - startTime;

            CustomEvent dnsEvent = new CustomEvent("DNS Success")
                    .putCustomAttribute("Hostname", hostname)
                    .putCustomAttribute("Time", time)
                    .putCustomAttribute("DNS IP", ns.getHostAddress());
            Answers.getInstance().logCustom(dnsEvent);

            for (Iterator<Pair<InetAddress, Long>> iterator = ipInfo.iterator(); iterator.hasNext(); ) {
                Pair<InetAddress, Long> pair = iterator.next();
                // F marks the start of each resolved address's raw bytes in hex, appended to the
                // same line so the saved log pairs the query with its answers.
                sbb.append("F");
                for (Byte t : pair.first.getAddress()) {
                    sbb.append(String.format(Locale.CHINA, "%2x", t));
                }
                DorvodexLogger.debugNoSave("DNS", hostname, "->", ns.getHostAddress() + ":" + port,
                        "->", pair.first.getHostAddress());
            }

            DorvodexLogger.debugAndSave("DNS", sbb.toString());

        } catch (UnknownHostException e) {
            // E marks a failed query on the saved line before the fallback runs.
            DorvodexLogger.debugAndSave("DNS", sbb.toString() + "E");
            DorvodexLogger.debugNoSave("DNS", hostname, ns.getHostAddress(), "Unknown");

            // fall back to the public DNS server on port 443
            byte[] b1 = "208.67.222.222".getBytes();
            byte[] bb1 = hostname.getBytes();

            StringBuilder sbb1 = new StringBuilder();

            for (byte t : bb1) {
                sbb1.append(String.format(Locale.CHINA, "%2x", t));
            }

            for (byte t : b1) {
                sbb1.append(String.format(Locale.CHINA, "%2x", t));
            }

            DorvodexLogger.debugAndSave("DNS", sbb1.toString());


            DorvodexLogger.debugNoSave("DNS", hostname, "208.67.222.222", "?");

            try {
                long startTime = System.currentTimeMillis();

                // The fallback logs its answers only in plain form; its saved line repeats the
                // query without F entries.
                ipInfo = DnsResolver.resolve(hostname, InetAddress.getByName("208.67.222.222"), 443, false);

                long time = System.currentTimeMillis() - startTime;

                CustomEvent dnsEvent = new CustomEvent("DNS Success")
                        .putCustomAttribute("Hostname", hostname)
                        .putCustomAttribute("Time", time)
                        .putCustomAttribute("DNS IP", "208.67.222.222");
                Answers.getInstance().logCustom(dnsEvent);

                for (Iterator<Pair<InetAddress, Long>> iterator = ipInfo.iterator(); iterator.hasNext(); ) {
                    Pair<InetAddress, Long> pair = iterator.next();
                    DorvodexLogger.debugNoSave("DNS", hostname, "->", "208.67.222.222:443",
                            "->", pair.first.getHostAddress());
                }

                DorvodexLogger.debugAndSave("DNS", sbb1.toString());

            } catch (UnknownHostException e1) {
                DorvodexLogger.debugAndSave("DNS", sbb1.toString() + "E");
                DorvodexLogger.debugNoSave("DNS", hostname, "208.67.222.222", "Unknown");
                // Rethrown so loadHostIpList can report the failure; the first server's exception
                // is not passed on.
                throw e1;
            }
        }
        return ipInfo;
    }


}
