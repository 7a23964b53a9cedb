package net.dorvodex.android.dorvodex.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import hostshadows.ShadowVpnServiceBuilder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import net.dorvodex.android.dorvodex.purchase.StandInLogin;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnState;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import standin.ApiServer;
import standin.StandIns;

/**
 * Test helpers for the VPN jobs: a fresh Connector for the test's Application, an app installed
 * in Robolectric's package manager, a tap on a view, and traffic of another app's uid through the
 * tunnel (a TCP connection opened by a child process running as that uid, whose packets the test
 * hands to the tunnel as the system would route them).
 */
public final class VpnTestSupport {

    private VpnTestSupport() {
    }

    /** The app's process-wide singletons that hold a Context (field INSTANCE). */
    private static final String[] SINGLETONS = {
        "service.Connector", "data.source.AccountRepository", "data.source.AppRepository",
        "data.source.SettingsRepository", "data.source.TaskRepository", "data.source.InsRepository",
        "data.source.SplashRepository", "data.source.NotifyCenterRepository", "data.source.PaymentRepository",
        "data.source.IpListRepository", "data.source.local.DbManager",
        "data.source.local.AccountLocalDataSource", "data.source.local.AppLocalDataSource",
        "data.source.local.SettingsLocalDataSource", "data.source.local.TaskLocalDataSource",
        "data.source.local.InsLocalDataSource", "data.source.local.SplashLocalDataSource",
        "data.source.local.NotifyCenterLocalDataSource", "data.source.local.PaymentLocalDataSource",
        "data.source.local.IpListLocalDataSource", "data.source.remote.AccountRemoteDataSource",
        "data.source.remote.AppRemoteDataSource", "data.source.remote.SettingsRemoteDataSource",
        "data.source.remote.TaskRemoteDataSource", "data.source.remote.InsRemoteDataSource",
        "data.source.remote.SplashRemoteDataSource", "data.source.remote.NotifyCenterRemoteDataSource",
        "data.source.remote.PaymentRemoteDataSource", "data.source.remote.IpListRemoteDataSource",
    };

    /**
     * Starts the test as a fresh app process would: forgets the singletons an earlier test made
     * (they hold that test's Application, database and package manager).
     */
    public static void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            Field f = Class.forName("net.dorvodex.android.dorvodex." + name).getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Ends a VPN session a test left running (a failed one), so the next test can bind the proxy port. */
    public static void stopVpn() throws Exception {
        Connector connector = Connector.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        if (connector.vpnState() == VpnState.CONNECTED || connector.vpnState() == VpnState.CONNECTING) {
            connector.vpnStop();
            waitFor("stopped", () -> connector.vpnState() == VpnState.DISCONNECTED
                    || connector.vpnState() == VpnState.NORMAL);
        }
    }

    /**
     * Lets the animations of a test's Home buttons end before the next test: every ProgressButton
     * shares its (static) checkpoint signals, and an animation still waiting on them would reset
     * them under the next test's button. Turns them all green, then gives the threads time to end.
     */
    public static void endButtonAnimations() throws Exception {
        for (String name : new String[] {"CONNECTING_CHECK_POINTS", "DISCONNECTING_CHECK_POINTS"}) {
            Field f = ProgressButton.class.getDeclaredField(name);
            f.setAccessible(true);
            short[][] points = (short[][]) f.get(null);
            synchronized (points) {
                java.util.Arrays.fill(points[1], (short) 1);
            }
        }
        Thread.sleep(4000);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A new app process with a chat app (package com.example.chat, CHAT_UID) installed, logged in
     * with PHONE against the stand-in API; returns the stand-in's device.
     */
    public static ApiServer.Device logInWithChat(Application app, int chatUid, String phone) throws Exception {
        freshProcess();
        installApp(app, "com.example.chat", "Chat", chatUid);
        return StandInLogin.logIn(StandIns.shared(), app, phone);
    }

    /** Installs PACKAGE_NAME with UID, asking for INTERNET, in the package manager. */
    public static void installApp(Context context, String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        info.applicationInfo.flags = 0;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, packageName);
    }

    /** A finger down and up in the middle of the view. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The user accepts the system's VPN consent dialog that ACTIVITY asked for (Robolectric's
     * VpnService.prepare asks until consent is given); later prepare calls find consent given.
     */
    public static void acceptVpnConsent(Activity activity) {
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        while (consent != null && consent.requestCode == -1) { // started without asking for a result
            consent = shadowOf(activity).getNextStartedActivityForResult();
        }
        if (consent == null) {
            throw new AssertionError("no VPN consent asked");
        }
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (in 100 ms steps of its clock) until the condition holds, at most 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting: " + what);
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Advances the main looper's clock by the given time, running what falls due. */
    public static void idleFor(Duration duration) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * A TCP connection of another app: a child process running as UID (needs root, as the
     * stand-ins do) connects to a local server; the test then puts the connection's SYN and
     * PAYLOADS data packets of SIZE bytes each into the newest tunnel. Returns the packet bytes
     * handed to the tunnel. The child ends when the returned process is destroyed.
     */
    public static final class ForeignConnection implements AutoCloseable {
        public final Process child;
        public final int sourcePort;
        private final ServerSocket server;
        private final Socket accepted;

        public ForeignConnection(int uid) throws IOException {
            server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            child = new ProcessBuilder("setpriv", "--reuid=" + uid, "--regid=" + uid, "--clear-groups",
                    "bash", "-c", "exec 3<>/dev/tcp/127.0.0.1/" + server.getLocalPort() + "; sleep 60")
                    .redirectErrorStream(true).start();
            server.setSoTimeout(10000);
            accepted = server.accept();
            sourcePort = accepted.getPort();
        }

        /** Writes the SYN and PAYLOADS packets of SIZE payload bytes; returns the bytes written. */
        public int send(int payloads, int size) throws IOException {
            List<ShadowVpnServiceBuilder.Tunnel> tunnels = ShadowVpnServiceBuilder.getEstablished();
            ShadowVpnServiceBuilder.Tunnel tunnel = tunnels.get(tunnels.size() - 1);
            int total = 0;
            byte[] syn = packet(sourcePort, server.getLocalPort(), 0x02, 0);
            tunnel.packets.write(ByteBuffer.wrap(syn));
            total += syn.length;
            for (int i = 0; i < payloads; i++) {
                byte[] data = packet(sourcePort, server.getLocalPort(), 0x18, size);
                tunnel.packets.write(ByteBuffer.wrap(data));
                total += data.length;
            }
            return total;
        }

        @Override
        public void close() throws IOException {
            child.destroy();
            accepted.close();
            server.close();
        }
    }

    /** An IPv4 TCP packet from 127.0.0.1:srcPort to 127.0.0.1:dstPort with the given flags. */
    static byte[] packet(int srcPort, int dstPort, int flags, int payload) {
        int len = 40 + payload;
        ByteBuffer p = ByteBuffer.allocate(len);
        p.put((byte) 0x45).put((byte) 0).putShort((short) len).putShort((short) 1).putShort((short) 0x4000);
        p.put((byte) 64).put((byte) 6).putShort((short) 0);
        p.put(new byte[] {127, 0, 0, 1}).put(new byte[] {127, 0, 0, 1});
        p.putShort((short) srcPort).putShort((short) dstPort).putInt(1).putInt(0);
        p.put((byte) 0x50).put((byte) flags).putShort((short) 65535).putShort((short) 0).putShort((short) 0);
        return p.array();
    }
}
