package net.dorvodex.android.sdk;

/**
 * Codes by range: 0 to 3 general, 100s authentication, 200s VPN. As compile-time constants they
 * are inlined into callers, so changing a value requires recompiling those callers.
 */
public class StopReason {
    public final static int NORMAL = 0; // normal
    public final static int STOPPED_BY_VPN_SETTINGS = 1; // normal

    public final static int START_SOCKET_ERROR = 2; // an unrecoverable error occurs.
    public final static int SYSTEM_VPN_ERROR = 3; // system VPN error


    //auth errors
    public final static int AUTH_ERROR = 100; // AUTH ERROR
    public final static int AUTH_NO_RESPONSE = 101; // AUTH NO RESPONSE
    public final static int AUTH_RID_ERROR = 102; // AUTH RID ERROR
    public final static int AUTH_TRAFFIC_EXHAUST = 103; // AUTH TRAFFIC_EXHAUST
    public final static int AUTH_USER_ONLINE = 104; // AUTH USER ONLINE
    public final static int AUTH_DISABLE = 105; // AUTH DISABLE
    public final static int AUTH_SERVICE = 106; // AUTH SERVICE

    //vpn errors
    public final static int VPN_IDLE = 200; //VPN_IDLE = 200
    public final static int VPN_KEEP_ALIVE_TIMEOUT = 201; //VPN_KEEP_ALIVE_TIMEOUT=201
    public final static int VPN_TRAFFIC_EXHAUST = 202; //VPN_TRAFFIC_EXHAUST=202;
    public final static int VPN_NOT_COVER = 203; //VPN_NOT_COVER=203
    public final static int VPN_DIR_ERROR = 204; //VPN_DIR_ERROR=204
    public final static int VPN_VERSION_ERROR = 205; //VPN_VERSION_ERROR=205
    public final static int VPN_DIR_NETCHECK = 206; //VPN_DIR_NETCHECK=206




}
