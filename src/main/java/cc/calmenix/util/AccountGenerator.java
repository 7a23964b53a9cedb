/*
 * Registers the device with a server through native methods and keeps the resulting account,
 * backed by the system-info table that DaoManager provides. One instance is created lazily by
 * getInstance and shared. It loads any stored uid, account and password when it is built, and
 * isRegistered reloads them while the uid is not positive. registerDevice derives numbers from the
 * Wi-Fi MAC address and the device ID and hands the manufacturer, OS release and screen metrics to
 * native code. It then calls doRegisterUser and reads the mA fields. On a positive uid it saves
 * the account, stores the auto preference, total flow and node id, and starts the background
 * daemon. Every public method is synchronized on the instance.
 */
package cc.calmenix.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import cc.calmenix.database.DaoManager;
import cc.calmenix.database2.SystemInfoDao;
import cc.calmenix.network.common.FirewallSecurity;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.system.AppPrefs;

import com.google.android.gms.internal.CalmenixHelper;

public class AccountGenerator
{
    private static AccountGenerator instance = null;
    /**
     * Cached uid: above zero means registered, zero or below means not yet, and isRegistered then
     * queries the table again.
     */
    private int registerResult;
    // The mA* fields are filled in by the native registration code
    protected int mA3;
    protected int mA4;
    protected String mA1;
    protected String mA2;
    protected int mA6;
    protected String mA5;
    /**
     * Application context, so the shared instance never holds an Activity.
     */
    private Context appContext;

    private AccountGenerator(Context appContext)
    {
        this.appContext = appContext.getApplicationContext();
        // The account and password are loaded only for a positive uid, so mA1 and mA2 stay null on
        // an unregistered device.
        registerResult = DaoManager.getInstance(this.appContext).getSystemInfoDao().getUid();
        if (registerResult > 0) {
            mA1 = DaoManager.getInstance(this.appContext).getSystemInfoDao().getAccount();
            mA2 = DaoManager.getInstance(this.appContext).getSystemInfoDao().getPass();
        }
    }

    /**
     * The first caller's context builds the instance; the argument of later calls is ignored.
     */
    public static synchronized AccountGenerator getInstance(Context appContext)
    {
        if (instance == null) {
            instance = new AccountGenerator(appContext);
        }
        return instance;
    }

    /**
     * The return value becomes registerResult, so a positive value is the new uid and anything
     * else is treated as failure.
     */
    private native int doRegisterUser(int version, long numberL, long numberM, long numberH);

    private native void setManufactureVersion(int manLen, byte[] manufacture, int verLen, byte[] version);

    private native void setScreen(int screenW, int screenH, int dpi);

    public final synchronized String getSessionKey()
    {
        return DaoManager.getInstance(this.appContext).getSystemInfoDao().getSession();
    }

    public final synchronized String getAppKey()
    {
        return DaoManager.getInstance(this.appContext).getSystemInfoDao().getMobile();
    }

    /**
     * Returns true at once when a positive uid is cached. Otherwise it rereads the table, so a uid
     * saved since construction is picked up. It returns false only when the table also has none.
     */
    public final synchronized boolean isRegistered()
    {
        boolean result = true;

        if (registerResult <= 0) {
            SystemInfoDao systemInfoDao = DaoManager.getInstance(appContext).getSystemInfoDao();
            registerResult = systemInfoDao.getUid();
            if (registerResult > 0) {
                mA1 = systemInfoDao.getAccount();
                mA2 = systemInfoDao.getPass();
            } else {
                result = false;
            }
        }
        return result;
    }

    public final synchronized String getUserName()
    {
        return DaoManager.getInstance(appContext).getSystemInfoDao().getAccount();
    }

    public final synchronized String getPassword()
    {
        return DaoManager.getInstance(appContext).getSystemInfoDao().getPass();
    }

    /**
     * Returns true when already registered. It returns false on a simulator, when all identity
     * numbers are zero, when offline, when the save fails, or on any exception in the setup and
     * registration steps.
     */
    public final synchronized boolean registerDevice()
    {
        boolean result = false;

        if (isRegistered()) {
            result = true;
        } else {
            if (!FirewallSecurity.isSimulator(appContext)) {
                long macNumber;
                long deviceNumberM;
                long deviceNumberH;
                String deviceId = "";

                try {
                    // Colons are stripped and the rest is parsed as hex, so "00:11:22:33:44:55"
                    // becomes 0x001122334455; a throw from getMacAddress2 or the parse leaves 0.
                    macNumber = Long.valueOf(AppUtils.getMacAddress2(appContext).replace(":", ""), 16);
                } catch (Exception ex) {
                    macNumber = 0;
                    DebugLog.trace();
                }
                try {
                    deviceId = TelephonyInfo.getInstance(appContext).getDeviceId();
                    // A 15-character ID is parsed as decimal into deviceNumberM and a 14-character
                    // ID as hex into deviceNumberH. Any other length, or a parse failure, leaves
                    // the number at 0, so at most one of the two is nonzero.
                    if (deviceId.length() == TelephonyInfo.deviceIdLength15) {
                        try {
                            deviceNumberM = Long.valueOf(deviceId);
                        } catch (Exception ex) {
                            deviceNumberM = 0;
                        }
                        deviceNumberH = 0;
                    } else if (deviceId.length() == TelephonyInfo.deviceIdLength14) {
                        try {
                            deviceNumberH = Long.valueOf(deviceId, 16);
                        } catch (Exception ex) {
                            deviceNumberH = 0;
                        }
                        deviceNumberM = 0;
                    } else {
                        deviceNumberM = 0;
                        deviceNumberH = 0;
                    }
                } catch (Exception ex) {
                    deviceNumberM = 0;
                    deviceNumberH = 0;
                    DebugLog.trace();
                }
                // At least one of the three numbers must be nonzero before any native call is
                // made.
                if (macNumber == 0 && deviceNumberM == 0 && deviceNumberH == 0) {
                    return result;
                }
                try {
                    int manLen = Build.MANUFACTURER.getBytes().length;
                    byte[] manBytes = Build.MANUFACTURER.getBytes();
                    int verLen = Build.VERSION.RELEASE.getBytes().length;
                    byte[] verBytes = Build.VERSION.RELEASE.getBytes();

                    WindowManager wm = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    // The density is truncated to an int before multiplying by 160, so 1.5 sends
                    // 160 and 3.0 sends 480.
                    int wf = (int)AppUtils.getDensity(appContext);
                    new StringBuilder("M:").append(Build.MANUFACTURER).append(", V:").append(Build.VERSION.RELEASE)
                            .append(",W:").append(display.getWidth()).append(",H:").append(display.getHeight())
                            .append(",DPI:").append(wf * 160);
                    DebugLog.debug();
                    // Checked again so that a uid written to the table since the first check is
                    // used instead of registering a second time.
                    if (isRegistered()) {
                        return true;
                    }
                    // The device and screen details are passed to native code before
                    // doRegisterUser runs.
                    setManufactureVersion(manLen, manBytes, verLen, verBytes);
                    setScreen(display.getWidth(), display.getHeight(), wf * 160);

                    new StringBuilder("Starting to register:").append(macNumber).append(",").append(deviceId);
                    DebugLog.warn();
                    if (!CalmenixHelper.isNetworkConnected(appContext, true)) {
                        return result;
                    }

                    registerResult = doRegisterUser(638727, macNumber, deviceNumberM, deviceNumberH);

                    new StringBuilder("Register result:").append(registerResult).append("U:")
                            .append(mA1).append(",M:").append(mA2).append(",1st:").append(mA3)
                            .append(",F:").append(mA4).append(",V:").append(mA5).append(",N:").append(mA6);
                    DebugLog.info();
                    if (registerResult > 0) {
                        if (DaoManager.getInstance(appContext).getSystemInfoDao().saveAccount(
                                mA1,
                                mA2,
                                registerResult) == false) {
                            // Resetting to 0 makes the next isRegistered call read the table again
                            // rather than trust an unsaved uid.
                            registerResult = 0;
                            return result;
                        }
                        AppPrefs.setPrefAutoF(appContext, mA3 == 1);
                        // The top three bits of mA4, minus one, give p; the low 13 bits give the
                        // base q; flow is q shifted left by 10 for each p above zero. Example:
                        // 0x6064 gives p = 3 - 1 = 2 and q = 100, so flow = 100 << 20 = 104857600.
                        // When the top bits are 0 or 1, p is not positive and flow is just q.
                        int p = (mA4 & 0xE000) >> 13;
                        p -= 1;
                        int q = mA4 & 0x1FFF;
                        long flow = q;
                        new StringBuilder("shift:").append(p).append(",base:").append(q);
                        DebugLog.debug();
                        for (; p > 0; p--) {
                            flow <<= 10;
                        }
                        DaoManager.getInstance(appContext).getFlowDao().setTotalFlow(flow);
                        new StringBuilder("Flow:").append(flow);
                        DebugLog.info();
                        DaoManager.getInstance(appContext).getFlowDao().setNodeId(mA6);
                        result = true;
                        BackgroundDaemon.start(appContext); // the syncs of a registered device
                    }
                } catch (Exception e) {
                    DebugLog.trace();
                }
            }
        }
        return result;
    }

    /**
     * Works from the cached mA1 rather than the table and returns "-" when it is empty. A
     * non-numeric mA1 makes Integer.valueOf throw NumberFormatException.
     */
    public final synchronized String getFormattedUserName()
    {
        String userName;
        if (TextUtils.isEmpty(mA1)) {
            userName = "-";
        } else {
            int d = Integer.valueOf(mA1);
            // swap the lowest nibble with bits 24-27, then xor with 0x88
            d = d & 0xf0fffff0 | (d & 0x0000000f) << 24 & 0x0f000000 | (d & 0x0f000000) >> 24 & 0x0000000f;
            userName = "" + (d ^ 0x88);
        }
        return userName;
    }
}
