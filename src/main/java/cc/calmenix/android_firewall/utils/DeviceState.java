/*
 * Reads network state and device identifiers through Android system services. Identifier lookups
 * (Wi-Fi MAC, IMEI/MEID, MCC) store their first usable result in static fields, so later calls
 * return the cached value without querying the services again; a null or empty cache triggers a
 * fresh lookup. Failures surface as the checked exceptions from the exceptions package, except
 * that a failing device-ID read quietly yields an empty string. Connectivity checks hold no state
 * and can be called in any order.
 */
package cc.calmenix.android_firewall.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cc.calmenix.android_firewall.exceptions.IMEINotFoundException;
import cc.calmenix.android_firewall.exceptions.MCCNotFoundException;
import cc.calmenix.android_firewall.exceptions.MEIDNotFoundException;
import cc.calmenix.android_firewall.exceptions.MacNotFoundException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import net.dorvodex.android.dorvodex.util.DorvodexLogger;

public class DeviceState {

    /**
     * Shared by getImei and getMeid: one device ID is cached, and its length decides which of the
     * two accessors returns it.
     */
    private static String imei;
    private static String mcc;
    /**
     * Cached MAC address; reset to empty when the sysfs fallback fails, so the next call retries.
     */
    private static String wifiMAC;
    /**
     * Lengths used to tell an IMEI (15 characters) from an MEID (14 characters) when both are read
     * from the same device ID.
     */
    public static final Integer IMEI_LENGTH = 15;
    public static final Integer MEID_LENGTH = 14;

    /**
     * True when any network known to the connectivity service is CONNECTED, not only the active
     * one; false when the service is missing or reports no networks.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        // check internet connection
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when the active network is mobile data; no active network gives false.
     */
    public static boolean isCellularAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = manager.getActiveNetworkInfo();
        return (networkINfo != null&&networkINfo.getType()== ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Checks only that the Wi-Fi radio is switched on, whether or not it is connected; isWifi
     * checks the active connection instead.
     */
    public static boolean isWifiAvailable(Context context) {
        // check WiFi connection
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return ((wm != null && wm.isWifiEnabled()));
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = manager.getActiveNetworkInfo();
        return (networkINfo != null&&networkINfo.getType()== ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Returns the Wi-Fi MAC address and caches it after the first successful lookup. A missing
     * Wi-Fi service throws with the service-unavailable reason; no address after polling a
     * switched-off radio throws with the timeout reason.
     */
    public static String getWifiMAC(Context context) throws MacNotFoundException {
        if (wifiMAC == null || "".equals(wifiMAC)) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm == null){
                throw new MacNotFoundException(MacNotFoundException.mWifiServiceNotAvailable);
            } else
            if (!wm.isWifiEnabled()) {
                // Wi-Fi is switched on just to read the MAC and turned back off once polling ends.
                // Polls up to 5 times, 1 s apart, so this can block for about 5 s.
                wm.setWifiEnabled(true);
                int triesLeft = 5;
                int delay = 1000;
                int i;
                for (i = 0; i < triesLeft; i++) {
                    wifiMAC = wm.getConnectionInfo().getMacAddress();
                    if (!TextUtils.isEmpty(wifiMAC)) {
                        break;
                    }
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        // An interrupt ends polling early only if no address has been read; an
                        // empty but non-null value keeps the loop going.
                        if (wifiMAC == null) {
                            wm.setWifiEnabled(false);
                            throw new MacNotFoundException(MacNotFoundException.mWifiEnableTimeout);
                        }
                    }
                }
                // The radio is switched off again whether or not an address was found.
                wm.setWifiEnabled(false);
                if (TextUtils.isEmpty(wifiMAC)) {
                    throw new MacNotFoundException(MacNotFoundException.mWifiEnableTimeout);
                }
            } else {
                wifiMAC = wm.getConnectionInfo().getMacAddress();
            }

            // When the platform returns this fixed placeholder or nothing, the address is read
            // from the wlan0 sysfs file instead.
            if ("02:00:00:00:00:00".equals(wifiMAC) || wifiMAC == null) {
                try {
                    BufferedReader bf = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
                    try {
                        String line = bf.readLine();
                        wifiMAC = line.trim();
                    } finally {
                        bf.close();
                    }
                } catch (IOException e) {
                    // Clearing the cache makes the next call attempt the whole lookup again.
                    wifiMAC = "";
                    throw new MacNotFoundException(MacNotFoundException.mWifiServiceNotAvailable);
                }
            }
        }
        return wifiMAC;
    }

    /**
     * Reads the telephony device ID once and caches it. If the read throws (for example a
     * SecurityException without the phone-state permission), an empty string is returned and
     * nothing is cached, so the next call tries again. A missing telephony service throws instead.
     */
    private static String getImeiOrMeid(Context context) throws IMEINotFoundException {
        if (DeviceState.imei == null || "".equals(DeviceState.imei)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    DeviceState.imei = tm.getDeviceId();
                } catch (Exception e) {
                    return "";
                }
            } else{
                throw new IMEINotFoundException();
            }
        }
        return DeviceState.imei;
    }

    /**
     * Returns the device ID only when it is exactly 15 characters long, otherwise null. An empty
     * string from a failed read also gives null.
     */
    public static String getImei(Context context) throws IMEINotFoundException {
        String result = getImeiOrMeid(context);
        if (result == null || result.length() != DeviceState.IMEI_LENGTH) {
            result = null;
        }
        return result;
    }

    /**
     * Same lookup as getImei but accepts only 14-character IDs, so for a given device at most one
     * of the two returns non-null. A missing telephony service is reported as
     * MEIDNotFoundException.
     */
    public static String getMeid(Context context) throws MEIDNotFoundException {
        String result = null;
        try {
            result = getImeiOrMeid(context);
        } catch (IMEINotFoundException e) {
            throw new MEIDNotFoundException();
        }
        if (result == null || result.length() != DeviceState.MEID_LENGTH) {
            result = null;
        }
        return result;
    }

    /**
     * API 21 and up give a hyphenated tag such as en-US; older versions give the underscore form
     * en_US from Locale.toString.
     */
    public static String getSystemLanguageTag() {
        if (Build.VERSION.SDK_INT >= 21)
            return Locale.getDefault().toLanguageTag();
        else
            return Locale.getDefault().toString();
    }

    /**
     * Prefers the Bluetooth adapter name and falls back to Build.MODEL when there is no adapter,
     * reading the name throws, or the name is empty.
     */
    public static String getDeviceName() {
        String deviceName = null;
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        if (myDevice != null) {
            try {
                deviceName = myDevice.getName();
            } catch (Exception e) {
                e.printStackTrace();
                DorvodexLogger.debugAndSave("Get Bluetooth Name error "+e.getMessage());
                deviceName = Build.MODEL;
            }
        }
        if (deviceName == null || "".equals(deviceName)) {
            deviceName = Build.MODEL;
        }

        return deviceName;
    }

    /**
     * Returns the first three characters of the SIM's subscriber ID (IMSI), which hold the mobile
     * country code, and caches them. No telephony service or an empty IMSI throws
     * MCCNotFoundException.
     */
    public static String getMCC(Context context) throws MCCNotFoundException {
        if (DeviceState.mcc == null || "".equals(DeviceState.mcc)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imsi = tm.getSubscriberId();
                if (imsi == null || "".equals(imsi)) {
                    throw new MCCNotFoundException();
                }
                mcc = imsi.substring(0, 3);
            } else {
                throw new MCCNotFoundException();
            }
        }
        return mcc;
    }

    /**
     * Returns the active network's type name, such as WIFI or MOBILE, or an empty string when no
     * network is active.
     */
    public static String getConnectivityTypeName(Context context) {
        String result = "";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            result = networkInfo.getTypeName();
        }
        return result;
    }
}
