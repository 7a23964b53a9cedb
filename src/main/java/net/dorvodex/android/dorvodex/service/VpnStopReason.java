/*
 * Lists the reasons a VPN session can stop: a normal stop, a stop from the system VPN settings,
 * socket or system errors, authentication failures and VPN-side errors.
 */
package net.dorvodex.android.dorvodex.service;

public enum VpnStopReason {
    NORMAL,
    STOPPED_BY_VPN_SETTINGS,
    START_SOCKET_ERROR,
    SYSTEM_VPN_ERROR,
    AUTH_ERROR,
    AUTH_NO_RESPONSE,
    AUTH_RID_ERROR,
    AUTH_TRAFFIC_EXHAUST,
    AUTH_USER_ONLINE,
    AUTH_DISABLE,
    AUTH_SERVICE,
    VPN_IDLE,
    VPN_KEEP_ALIVE_TIMEOUT,
    VPN_TRAFFIC_EXHAUST,
    VPN_NOT_COVER,
    VPN_DIR_ERROR,
    VPN_VERSION_ERROR,
    VPN_DIR_NETCHECK_ERROR
}
