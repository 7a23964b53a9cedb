/*
 * Wraps the system TelephonyManager in a lazily created singleton. When it is built, it classifies
 * the subscriber ID's prefix into an operator type held in a static field.
 * AppUtils.getTrafficPrice reads that type through getOperatorType, which returns 2 until
 * getInstance or initialize has run. getDeviceId throws AbortException instead of returning null,
 * and AccountGenerator and AppUtils turn that into zero identifiers.
 */
package cc.calmenix.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import cc.calmenix.exception.AbortException;

public final class TelephonyInfo
{
    /**
     * These are compared with String.length(), so they unbox to int.
     */
    public static final Integer deviceIdLength15 = 15;
    public static final Integer deviceIdLength14 = 14;

    private static int operatorType = 2;
    private static TelephonyInfo instance = null;
    private TelephonyManager telephonyManager;

    private TelephonyInfo(Context appContext) {
        try {
            telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);         
        } catch (SecurityException e) {
            telephonyManager = null;
        }

        // A missing manager or subscriber ID gives 4. Prefixes 46000 and 46002 give 1, 46001 gives
        // 2, and 46003 gives 3. Any other prefix gives 2.
        int t = 4;
        if (telephonyManager == null) {
            t = 4;
        } else {
            String opName;
            try {
                opName = telephonyManager.getSubscriberId();
            } catch (SecurityException e) {
                opName = null;
            }
            if (opName != null) {
                if (opName.startsWith("46000") || opName.startsWith("46002")) {
                    t = 1;
                } else if (opName.startsWith("46001")) {
                    t = 2;
                } else if (opName.startsWith("46003")) {
                    t = 3;
                } else {
                    t = 2;
                }
            } else {
                t = 4;
            }
        }
        operatorType = t;
    }

    public static int getOperatorType() {
        return operatorType;
    }

    public static synchronized TelephonyInfo getInstance(Context appContext) {
        if (instance == null) {
            instance = new TelephonyInfo(appContext);
        }
        return instance;
    }

    public static String getEmptyValue() {
        return "";
    }

    public String getDeviceId() throws AbortException {
        if (telephonyManager == null) {
            throw new AbortException();
        } else {
            String deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                throw new AbortException();
            } else {
                return deviceId;
            }
        }
    }

    public static void initialize(Context appContext) {
        getInstance(appContext);
    }
}
