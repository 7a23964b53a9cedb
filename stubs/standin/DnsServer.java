/*
 * Stand-in DNS server (not part of the app): answers the app's host names with loopback addresses
 * over UDP and TCP, so that net.dorvodex.android.network.DnsResolver (native network-lib) and the
 * IpList data sources resolve the API hosts to the stand-in ApiServer. It stands in for the public
 * DNS servers the app asks (preference user_set_dns). Names it does not know get NXDOMAIN.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DnsServer {

    /** TTL (seconds) of every answer. */
    public static final int TTL = 300;

    private final InetAddress mBindAddress;
    private final int mRequestedPort;
    private final Map<String, List<byte[]>> mAnswers = new LinkedHashMap<>();
    private final List<String> mQueriedNames = Collections.synchronizedList(new ArrayList<String>());
    private DatagramSocket mUdp;
    private ServerSocket mTcp;
    private volatile boolean mRunning;

    /**
     * @param bindAddress address to listen on (e.g. "127.0.0.1")
     * @param port        port for both UDP and TCP; 0 picks a free one
     * @param names       host names answered with 127.0.0.1
     */
    public DnsServer(String bindAddress, int port, Collection<String> names) throws IOException {
        mBindAddress = InetAddress.getByName(bindAddress);
        mRequestedPort = port;
        for (String name : names) {
            setAnswer(name, "127.0.0.1");
        }
    }

    /** Replaces the A records given for name (dotted IPv4 addresses, in order). */
    public synchronized void setAnswer(String name, String... addresses) throws IOException {
        List<byte[]> list = new ArrayList<>();
        for (String a : addresses) {
            list.add(InetAddress.getByName(a).getAddress());
        }
        mAnswers.put(name.toLowerCase(Locale.ROOT), list);
    }

    public synchronized DnsServer start() throws IOException {
        mUdp = new DatagramSocket(null);
        mUdp.setReuseAddress(true);
        mUdp.bind(new InetSocketAddress(mBindAddress, mRequestedPort));
        int port = mUdp.getLocalPort();
        mTcp = new ServerSocket();
        mTcp.setReuseAddress(true);
        try {
            mTcp.bind(new InetSocketAddress(mBindAddress, port));
        } catch (IOException e) {
            mUdp.close();
            throw e;
        }
        mRunning = true;
        Thread udp = new Thread(new Runnable() {
            @Override
            public void run() {
                serveUdp();
            }
        }, "standin-dns-udp");
        udp.setDaemon(true);
        udp.start();
        Thread tcp = new Thread(new Runnable() {
            @Override
            public void run() {
                serveTcp();
            }
        }, "standin-dns-tcp");
        tcp.setDaemon(true);
        tcp.start();
        return this;
    }

    public synchronized void stop() {
        mRunning = false;
        if (mUdp != null) mUdp.close();
        try {
            if (mTcp != null) mTcp.close();
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return mUdp.getLocalPort();
    }

    /** Names asked so far, in order. */
    public List<String> getQueriedNames() {
        synchronized (mQueriedNames) {
            return new ArrayList<>(mQueriedNames);
        }
    }

    private void serveUdp() {
        byte[] buf = new byte[1500];
        while (mRunning) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                mUdp.receive(p);
                byte[] reply = answer(Arrays.copyOf(p.getData(), p.getLength()));
                if (reply != null) {
                    mUdp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!mRunning) return;
            }
        }
    }

    private void serveTcp() {
        while (mRunning) {
            final Socket s;
            try {
                s = mTcp.accept();
            } catch (IOException e) {
                if (!mRunning) return;
                continue;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        s.setSoTimeout(5000);
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        DataOutputStream out = new DataOutputStream(s.getOutputStream());
                        while (true) {
                            int len = in.readUnsignedShort();
                            byte[] q = new byte[len];
                            in.readFully(q);
                            byte[] reply = answer(q);
                            if (reply == null) break;
                            out.writeShort(reply.length);
                            out.write(reply);
                            out.flush();
                        }
                    } catch (IOException ignored) {
                        // client closed
                    } finally {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }, "standin-dns-tcp-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    /** Builds the reply to one query message; null for a message too broken to answer. */
    byte[] answer(byte[] q) {
        if (q.length < 12 || (q[2] & 0x80) != 0) return null;
        int qdcount = ((q[4] & 0xFF) << 8) | (q[5] & 0xFF);
        // read the first question's name
        StringBuilder name = new StringBuilder();
        int off = 12;
        while (off < q.length) {
            int len = q[off] & 0xFF;
            if (len == 0) break;
            if ((len & 0xC0) != 0 || off + 1 + len > q.length) return formErr(q);
            if (name.length() > 0) name.append('.');
            name.append(new String(q, off + 1, len, java.nio.charset.StandardCharsets.US_ASCII));
            off += 1 + len;
        }
        off += 1;
        if (qdcount != 1 || off + 4 > q.length) return formErr(q);
        int qtype = ((q[off] & 0xFF) << 8) | (q[off + 1] & 0xFF);
        int qclass = ((q[off + 2] & 0xFF) << 8) | (q[off + 3] & 0xFF);
        int questionEnd = off + 4;
        String host = name.toString().toLowerCase(Locale.ROOT);
        mQueriedNames.add(host);

        List<byte[]> addresses;
        synchronized (this) {
            addresses = mAnswers.get(host);
        }
        int rcode = addresses == null ? 3 : 0;
        List<byte[]> records = (addresses != null && qtype == 1 && qclass == 1)
                ? addresses : Collections.<byte[]>emptyList();

        byte[] out = new byte[questionEnd + records.size() * 16];
        System.arraycopy(q, 0, out, 0, questionEnd);
        out[2] = (byte) (0x80 | (q[2] & 0x79) | 0x04); // QR, opcode and RD kept, AA
        out[3] = (byte) (0x80 | rcode);                 // RA, RCODE
        out[6] = (byte) (records.size() >> 8);
        out[7] = (byte) records.size();
        out[8] = 0;
        out[9] = 0;
        out[10] = 0;   // the client's OPT record is not echoed
        out[11] = 0;
        int w = questionEnd;
        for (byte[] a : records) {
            out[w++] = (byte) 0xC0;
            out[w++] = 12;           // pointer to the question name
            out[w++] = 0;
            out[w++] = 1;            // A
            out[w++] = 0;
            out[w++] = 1;            // IN
            out[w++] = (byte) (TTL >>> 24);
            out[w++] = (byte) (TTL >>> 16);
            out[w++] = (byte) (TTL >>> 8);
            out[w++] = (byte) TTL;
            out[w++] = 0;
            out[w++] = 4;
            System.arraycopy(a, 0, out, w, 4);
            w += 4;
        }
        return out;
    }

    private static byte[] formErr(byte[] q) {
        byte[] out = Arrays.copyOf(q, 12);
        out[2] = (byte) (0x80 | (q[2] & 0x79));
        out[3] = (byte) 0x81;
        for (int i = 4; i < 12; i++) out[i] = 0;
        return out;
    }
}
