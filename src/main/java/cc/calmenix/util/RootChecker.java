package cc.calmenix.util;

import android.os.Build;

import java.io.File;

/**
 * Device checks: root (an su binary on the usual paths) and the Android version.
 */
public final class RootChecker
{
    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
        "/vendor/bin/su", "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su"
    };

    private RootChecker()
    {
    }

    public static boolean isRooted()
    {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLollipopOrLater()
    {
        return Build.VERSION.SDK_INT >= 21;
    }
}
