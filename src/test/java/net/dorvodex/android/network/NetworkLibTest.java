package net.dorvodex.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ApiServer;
import standin.DnsServer;

/**
 * The native network-lib: DnsResolver over TCP (as the debug DNS screen asks) and its unknown-host
 * error, and IPInfo as DebugIpDirectInfo calls it (gid, net type, port bit map, addresses, ports),
 * trying the next port when one refuses. Stand-ins on free loopback ports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkLibTest {

    @Test
    public void resolvesOverTcpAndReportsUnknownNames() throws Exception {
        DnsServer dns = new DnsServer("127.0.0.1", 0, Collections.singletonList("api.vendor.example")).start();
        try {
            InetAddress server = InetAddress.getByName("127.0.0.1");
            List<Pair<InetAddress, Long>> answer = DnsResolver.resolve("api.vendor.example", server, dns.getPort(), false);
            assertEquals(1, answer.size());
            assertEquals("127.0.0.1", answer.get(0).first.getHostAddress());
            assertEquals(Long.valueOf(DnsServer.TTL), answer.get(0).second);
            try {
                DnsResolver.resolve("unknown.vendor.example", server, dns.getPort(), true);
                fail("an unknown name resolved");
            } catch (UnknownHostException expected) {
                // NXDOMAIN
            }
        } finally {
            dns.stop();
        }
    }

    @Test
    public void ipInfoAsksTheNextPortWhenOneRefuses() throws Exception {
        ApiServer api = new ApiServer("127.0.0.1", 0, 0).start();
        int closedPort;
        ServerSocket probe = new ServerSocket(0);
        closedPort = probe.getLocalPort();
        probe.close();
        try {
            long loopback = 0x7F000001L;
            IpDirectResultInfo info = IPInfo.getIpInfo("10001", 2, 0b11, new long[]{loopback},
                    new long[]{closedPort, api.getInfoPort()}, new IpDirectResultInfo());
            assertEquals(0, info.getStatus());
            assertEquals(loopback, info.getRedIp());
            assertEquals(api.getInfoPort(), info.getRedPort());
            assertEquals(loopback, info.getSourceIP());
            assertEquals(8443, info.getVpnPort());
            assertTrue(info.getLogMsg(), info.getLogMsg().contains(closedPort + " connect failed"));
        } finally {
            api.stop();
        }
    }
}
