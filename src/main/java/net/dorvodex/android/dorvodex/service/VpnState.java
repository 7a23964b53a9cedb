/*
 * Link states; vpnState() returns NORMAL when unbound or the code is unmapped.
 */
package net.dorvodex.android.dorvodex.service;

public enum VpnState {
    NORMAL,

    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
