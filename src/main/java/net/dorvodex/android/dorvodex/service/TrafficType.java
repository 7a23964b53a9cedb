/*
 * Network a traffic update arrived over; callback type 0 means WIFI.
 */
package net.dorvodex.android.dorvodex.service;

public enum TrafficType {
    WIFI, CELLULAR
}
