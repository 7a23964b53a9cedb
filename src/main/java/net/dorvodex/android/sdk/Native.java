/*
 * Declares the JNI methods the SDK calls for setup, connecting and disconnecting, a firewall
 * server, UDP and a setting socket. BoosterProxy uses doInit and doConnect. A call throws
 * UnsatisfiedLinkError unless the library binding it is loaded first.
 */
package net.dorvodex.android.sdk;

class Native {
    public static native boolean doInit(String cacheDirPath, int appVer, long[] redIpList, int[] portList, int portMap);

    public static native void doConnect(byte[] geaId, int gesArray, byte[] regId, int regArray);

    public static native void doDisConnect();

    public static native void nativeFree();

    public static native void startFireWallServer(int vpnSocket, int port);

    public static native void doStopFireWallServer();

    public static native boolean nativeUdpInit();

    public static native boolean prepareSettingSocket(String path);

    public static native void closeSettingSocket();

}
