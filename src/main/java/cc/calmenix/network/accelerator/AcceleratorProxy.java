/*
 * Java side of a native accelerator engine. Static calls connect and disconnect a session.
 * initialize packs the app version into one int and passes it to the native init, together with
 * the device status, a host name and a port. An instance keeps only the application context, which
 * it uses to read the package version; getLastErrno and resetLastErrno expose the native error
 * state.
 */
package cc.calmenix.network.accelerator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cc.calmenix.util.DebugLog;

public class AcceleratorProxy {
    private Context context;

    public AcceleratorProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void disconnect() {
        doDisConnect();
    }

    public static void connect(String account, String pass) {
        new StringBuilder("Connect User:").append(account).append(",").append(account.length()).append(", Pass:").append(pass).append(",").append(pass.length());
        DebugLog.logInfo();
        // Lengths are taken from the byte arrays returned by getBytes().
        byte[] userBytes = account.getBytes();
        // getBytes() uses the platform default charset, so for non-ASCII input the byte lengths
        // can exceed the character counts.
        byte[] passBytes = pass.getBytes();
        doConnect(userBytes, userBytes.length, passBytes, passBytes.length);
    }

    private static native void doConnect(byte[] user, int userLength, byte[] passwd, int passLength);

    private static native void doDisConnect();

    private native static boolean doInit(String phoneStatus, int appVer, String confSyncServer, int confSyncPort);

    public final boolean initialize(String phoneStatus) {
        String[] tempList;
        int ver;
        boolean result = false;
        try {
            String pkgName = context.getPackageName();
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
            String appVerStr = pkgInfo.versionName;
            // The version name must split on dots or hyphens into at least four numeric parts.
            // Otherwise a NumberFormatException or ArrayIndexOutOfBoundsException escapes, since
            // only NameNotFoundException is caught.
            tempList = appVerStr.split("[\\.\\-]");
            // Pack the four version parts into one int: 4 | 8 | 4 | 16 bits
            ver = (Integer.valueOf(tempList[0]) & 0x0F) << 28;
            ver |= (Integer.valueOf(tempList[1]) & 0xFF) << 20;
            ver |= (Integer.valueOf(tempList[2]) & 0x0F) << 16;
            ver |= (Integer.valueOf(tempList[3]) & 0xFFFF);
            new StringBuilder("Version:").append(ver);
            DebugLog.logInfo();
            result = doInit(phoneStatus, ver, "sync.accelerator.example", 53);
        } catch (PackageManager.NameNotFoundException ex) {
            DebugLog.logError();
        }
        return result;
    }

    public native int getLastErrno();

    public native void resetLastErrno();
}
