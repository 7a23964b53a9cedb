/*
 * The stand-ins (not part of the app): the stand-in API server (HTTPS, plain HTTP for the
 * predecessor's pages, and the IPINFO query) and the stand-in DNS server, all on 127.0.0.1. main()
 * starts them by hand (API port 443, HTTP 80, IPINFO 7443, DNS 53; system properties
 * standin.api.port, standin.http.port, standin.info.port, standin.dns.port) until the process
 * ends; shared() starts the ones the tests share.
 */
package standin;

import java.util.List;

public final class StandIns {

    /** Name of the thread that holds the running shared stand-ins; interrupting it stops them. */
    private static final String HOLDER = "standin-holder";

    private static ApiServer sApi;
    private static DnsServer sDns;

    private StandIns() {
    }

    /**
     * The stand-ins tests share, on the ports the app uses (API 443, HTTP 80, DNS 53 on 127.0.0.1; IPINFO on
     * a free port), started on first use. Stand-ins that an earlier class loader (another
     * Robolectric sandbox) started are stopped first, so the ports are free.
     */
    public static synchronized ApiServer shared() throws java.io.IOException {
        if (sApi == null) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (HOLDER.equals(t.getName())) {
                    t.interrupt();
                    try {
                        t.join(5000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            sApi = new ApiServer("127.0.0.1", 443, 0).start();
            try {
                sApi.startPlainHttp(80);
                sDns = new DnsServer("127.0.0.1", 53, sApi.hostNames()).start();
            } catch (java.io.IOException e) {
                sApi.stop();
                sApi = null;
                throw e;
            }
            final ApiServer api = sApi;
            final DnsServer dns = sDns;
            Thread holder = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            Thread.sleep(Long.MAX_VALUE);
                        }
                    } catch (InterruptedException e) {
                        dns.stop();
                        api.stop();
                    }
                }
            }, HOLDER);
            holder.setDaemon(true);
            holder.start();
        }
        return sApi;
    }

    /** The DNS stand-in started by {@link #shared()}. */
    public static synchronized DnsServer sharedDns() throws java.io.IOException {
        shared();
        return sDns;
    }

    public static void main(String[] args) throws Exception {
        String bind = System.getProperty("standin.bind", "127.0.0.1");
        ApiServer api = new ApiServer(bind,
                Integer.getInteger("standin.api.port", 443),
                Integer.getInteger("standin.info.port", 7443)).start()
                .startPlainHttp(Integer.getInteger("standin.http.port", 80));
        List<String> names = api.hostNames();
        DnsServer dns = new DnsServer(bind, Integer.getInteger("standin.dns.port", 53), names).start();
        ApiServer.log("DNS stand-in on " + bind + ":" + dns.getPort() + " (UDP, TCP) for " + names);
        Thread.currentThread().join();
    }
}
