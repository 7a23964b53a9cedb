/*
 * Static helpers shared across the app. They check device identity through the device ID and a
 * cached Wi-Fi MAC address, and detect a VPN dialogs system app. They also write files into the
 * cache directory, read screen metrics, format byte sizes and dates, and build yyyymmdd integers.
 * Further helpers compute a traffic weight and price from the operator type, and encode booleans
 * in a Parcel. The only shared state is cachedMacAddress: getMacAddress2 fills it on its first
 * non-empty read and returns it from then on. Most helpers catch and log their errors and return
 * null, false, an empty string or a default value instead of throwing.
 */
package cc.calmenix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cc.calmenix.android_firewall.R;
import cc.calmenix.crypto.RsaAssetDecoder;
import cc.calmenix.exception.AbortException;
import cc.calmenix.exception.TypedException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppUtils
{
    /**
     * Returns true when the MAC address is non-empty or the device ID yields a nonzero number. The
     * ID uses the same 15-decimal and 14-hex rules as AccountGenerator.registerDevice. Around the
     * device ID, only AbortException is caught.
     */
    public static boolean hasDeviceIdentity(Context appContext)
    {
        long deviceNumberM;
        long deviceNumberH;
        String deviceId;

        try {
            deviceId = TelephonyInfo.getInstance(appContext).getDeviceId();
            deviceId = TelephonyInfo.getInstance(appContext).getDeviceId();
            if (deviceId.length() == TelephonyInfo.deviceIdLength15) {
                try {
                    deviceNumberM = Long.valueOf(deviceId);
                } catch (Exception ex) {
                    deviceNumberM = 0;
                }
                deviceNumberH = 0;
            } else if (deviceId.length() == TelephonyInfo.deviceIdLength14){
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
        } catch (AbortException ex) {
            deviceNumberM = 0;
            deviceNumberH = 0;
        }

        // deviceId is reused to hold the MAC address. A TypedException leaves it empty, and
        // TextUtils.isEmpty also treats a null address as empty.
        deviceId = "";
        try {
            deviceId = AppUtils.getMacAddress2(appContext);
        }
        catch (TypedException ex) { }
        return !(TextUtils.isEmpty(deviceId) && deviceNumberM == 0 && deviceNumberH == 0);
    }

    /**
     * Any failure to start the view, such as no app that handles the URL, is swallowed, so the
     * caller gets no signal.
     */
    public static void openVpnDialogPage(Activity activity)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri poiURI = Uri.parse(UrlConfig.vpnDialogUrl);
            intent.setData(poiURI);
            activity.startActivity(intent);
        }
        catch (Exception ex) {

        }
    }

    /**
     * An empty string means not yet read. Once a non-empty address is stored, it is returned for
     * the life of the process and never refreshed.
     */
    private static String cachedMacAddress = "";
    /**
     * Throws TYPE_ONE when there is no WifiManager and TYPE_TWO when Wi-Fi was off and no address
     * could be read. With Wi-Fi on, a null or empty address is returned as is, and the next call
     * asks again.
     */
    public static String getMacAddress2(Context appContext)
            throws TypedException
    {
        if (!TextUtils.isEmpty(cachedMacAddress)) {
            return cachedMacAddress;
        }

        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            throw new TypedException(TypedException.TYPE_ONE);
        }

        if (wifiManager.isWifiEnabled()) {
            cachedMacAddress = wifiManager.getConnectionInfo().getMacAddress();
        } else {
            // Wi-Fi is switched on only for the read and switched off again afterwards. It is
            // polled at most five times, one second apart, so the call can block for about five
            // seconds.
            wifiManager.setWifiEnabled(true);
            for (int i = 0; i < 5; i++) {
                cachedMacAddress = wifiManager.getConnectionInfo().getMacAddress();
                if (!TextUtils.isEmpty(cachedMacAddress)) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt aborts the loop only when the last read was null; an empty
                    // address keeps the polling going.
                    if (cachedMacAddress == null) {
                        wifiManager.setWifiEnabled(false);
                        throw new TypedException(TypedException.TYPE_TWO);
                    }
                }
            }
            wifiManager.setWifiEnabled(false);
            if (TextUtils.isEmpty(cachedMacAddress)) {
                throw new TypedException(TypedException.TYPE_TWO);
            }
        }
        return cachedMacAddress;
    }

    /**
     * First looks in /system/app for a file named exactly "VpnDialogs.apk"; the startsWith check
     * is a cheap filter before the exact compare. If that finds nothing, it compares every
     * installed package's label to "VpnDialogs", ignoring case. Errors during the directory scan
     * are logged and the label scan still runs.
     */
    public static boolean hasVpnDialogsApp(Context context) {
        try {
            File apps = new File("/system/app");
            if (apps.exists() && apps.isDirectory()) {
                String[] packages = apps.list();
                if (packages != null) {
                    for (int i = 0; i < packages.length; i++) {
                        if (!packages[i].startsWith("V")) {
                            continue;
                        }
                        if (!"VpnDialogs.apk".equals(packages[i])) {
                            continue;
                        }
                        DebugLog.info();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error();
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            for(int i=0; i<packageInfoList.size(); i++)
            {
                PackageInfo packageInfo = packageInfoList.get(i);
                try {
                    // A package removed between listing and lookup throws NameNotFoundException
                    // and is skipped.
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                    String appName = packageManager.getApplicationLabel(appInfo).toString();
                    if (!TextUtils.isEmpty(appName)) {
                        if ("VpnDialogs".equalsIgnoreCase(appName)) {
                            return true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return false;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    // The names the screens and ConnectionService call.
    public static String getCacheDirPath(Context context) {
        return getCachePath(context);
    }

    public static String formatBytes(long value) {
        return formatFileSize(value);
    }

    /** The text that goes with a share: the app's name. */
    public static String getShareTitle(Context context) {
        return getAppName(context);
    }

    /** Base64 without line breaks. */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static float getScreenWidthPx(Activity activity) {
        WindowManager wm = (WindowManager) activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
		DisplayMetrics adm = activity.getResources().getDisplayMetrics();
        // Raw pixel width of the default display.
        return dm.widthPixels;
    }

    public static float getScreenWidthDp(Activity activity) {
        WindowManager wm = (WindowManager) activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
		DisplayMetrics adm = activity.getResources().getDisplayMetrics();
		// Pixel width divided by the resource density, e.g. 1080 px at density 3.0 gives 360.
		return dm.widthPixels / adm.density;
    }

    public static float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
    }
    
    /**
     * Writes the asset text returned by RsaAssetDecoder into the cache only when the file is
     * missing or unreadable. An existing readable file counts as success without being rewritten.
     * It returns false for empty content or an IOException, and the text is written with the
     * default charset.
     */
    public static boolean downloadToCache(Context context, String assetName, String fileName) {
        boolean result = true;
        File tFile = new File(getCachePath(context), fileName);
        if (!tFile.exists() || tFile.canRead() == false) {
            try {
            	RsaAssetDecoder decoder = new RsaAssetDecoder(context);
            	String encodedContent = decoder.readEncryptedAsset(assetName);
            	if (!TextUtils.isEmpty(encodedContent)) {
                    FileOutputStream out = new FileOutputStream(tFile);
                    try {
                        out.write(encodedContent.getBytes(), 0, encodedContent.getBytes().length);
                    } finally {
                        out.close();
                    }
                    tFile.setReadable(true);
            	} else {
                    result = false;
            	}
            } catch (IOException ex) {
            	DebugLog.error();
                result = false;
            }
        }
        return result;
    }

    /**
     * Always overwrites the target file. A read or write error deletes the partial file and
     * returns false. Both streams are closed on every path, including when the output file cannot
     * be opened.
     */
    public static boolean copyRawResourceToCache(Context context, int resId, String fileName) {
        boolean result = false;
        File tFile = new File(getCachePath(context), fileName);
        InputStream in = context.getResources().openRawResource(resId);
        byte[] inBytes = new byte[1024];
        OutputStream out;
        try {
            out = new FileOutputStream(tFile);
        } catch (FileNotFoundException ex) {
        	DebugLog.error();
            closeInputStream(in);
            return result;
        }
        try {
            int count;
            while ((count = in.read(inBytes)) > 0) {
                out.write(inBytes, 0, count);
            }
            result = true;
        } catch (IOException ex) {
            if (tFile.isFile()) {
                tFile.delete();
            }
        } finally {
            closeStream(out);
            closeInputStream(in);
        }
        return result;
    }

    /**
     * Missing paths and directories are left alone, and a SecurityException is ignored.
     */
    public static void deleteCacheFile(Context context, String fileName) {
        File tFile = new File(getCachePath(context), fileName);
        try {
            if (tFile.exists() && tFile.isFile()) {
                tFile.delete();
            }
        } catch (SecurityException ex) {

        }
    }

    private static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
            	DebugLog.error();
            }
        }
    }

    private static void closeStream(OutputStream out) {
        try {
            out.close();
        } catch (IOException ex) {
        	DebugLog.error();
        }
    }

    public static boolean isMainThread() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    /**
     * Returns null for a null stream. Otherwise every line gets a "\n" appended, so a non-empty
     * result ends with a newline and CRLF line endings become LF. On an IOException it returns the
     * text read so far, and the stream is always closed.
     */
    public static String readStreamToString(InputStream in) {
        if (in == null) {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            DebugLog.error();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                	DebugLog.error();
                }
            }
        }
        return sb.toString();
    }

    public static String decodeGb2312(byte[] bytes) {
        String result = null;
        try {
            String a = new String(bytes, "GB2312");
            // The GB2312 text is re-encoded as UTF-8 and decoded with the default charset, which
            // is UTF-8 on Android, so the result matches the first decode. An unsupported encoding
            // returns null.
            result = new String(a.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            
        }
        return result;
    }

    /**
     * Scales calcWeight by operator type: 1 gives weight / 1048576, 3 gives integer (weight / 1024
     * / 10) * 0.3 / 100, 4 gives 0, and any other gives integer (weight / 1024) * 0.03 / 100.
     * Example for 100: the weight 1814442 yields about 1.7304 for type 1, 0.531 for type 3 and
     * 0.5313 for type 2.
     */
    public static float getTrafficPrice(int centiseconds) {
        float result = 0;
        int t = TelephonyInfo.getOperatorType();
        long a = calcWeight(centiseconds);
        if (t == 1) {
            result = (float)a / 1024.f / 1024.f;
        } else if (t == 3) {
            result = (float)(a / 1024 / 10 * 0.3) / 100.f;
        } else if (t == 4) {
            result = 0;
        } else {
            result = (float)(a / 1024 * 0.03 / 100.0);
        }
        return result;
    }
    
    public static long getWeight(int centiseconds) {
        return calcWeight(centiseconds);
    }
    
    /**
     * Adds 10 * 2x / (x + 1), which approaches 20, plus sqrt(x) and 2.5 * ln(x). It takes the
     * ceiling and multiplies by 43201. Example: 100 gives 19.80 + 10 + 11.51 = 41.32, ceiling 42,
     * times 43201 = 1814442. Zero returns 0, and a negative input yields NaN, which the cast to
     * long turns into 0.
     */
    public static long calcWeight(int centiseconds) {
        if (centiseconds == 0) {
            return 0;
        }
        long result = 0;
        double x = centiseconds;
        double a = 10 * (2 * x / (centiseconds + 1));
        double b = Math.pow(x, 0.5);
        double c = Math.log(x) * 2.5;
        result = (long)Math.ceil(c + b + a);
        result = result * 43201;
        return result;
    }

    /**
     * One byte per boolean, and any nonzero byte reads as true; reads must follow the same order
     * as the writes.
     */
    public static boolean readBoolean(Parcel input) {
        return (input.readByte() != 0);
    }

    public static void writeBoolean(Parcel output, boolean val) {
        output.writeByte((byte)(val ? 1 : 0));
    }
    
    /**
     * PNG is lossless, so the quality value has no effect. With recycle set, the caller must not
     * use the bitmap afterwards.
     */
    public static byte[] bitmapToPng(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bbb = outputStream.toByteArray();
        try {
            outputStream.close();
        }
        catch (IOException ex) {
        	DebugLog.error();
        }
        return bbb;
    }

    /**
     * Uses binary steps of 1024 with one decimal, e.g. 1536 gives "1.5 KB". Rounding can reach the
     * next unit's value, as 1048575 gives "1024.0 KB". The int limits do not overflow, since
     * 1024^3 fits in an int.
     */
    public static String formatFileSize(long value) {
        String result = "";
        if (value >= 1024 * 1024 * 1024) {
            result = AppUtils.formatFloat((((float)value / 1f) / (1024f * 1024f * 1024f)), 1) + " GB";
        } else if (value >= 1024 * 1024) {
            result = AppUtils.formatFloat((((float)value / 1f) / (1024f * 1024f)), 1) + " MB";
        } else if (value >= 1024) {
            result = AppUtils.formatFloat((((float)value / 1f) / 1024f), 1) + " KB";
        } else {
            result = value + " B";
        }
        return result;
    }

    public static String formatFloat(float value, int position) {
        // The float's exact binary value is rounded HALF_UP, so 0.15f (just above 0.15) becomes
        // "0.2" while 0.35f (just below 0.35) becomes "0.3".
        BigDecimal b = new BigDecimal(value);
        b = b.setScale(position, BigDecimal.ROUND_HALF_UP);
        return b.toString();
    }

    public static int getCurrentDateInt() {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        // Calendar months start at zero, hence the +1. The date packs as year * 10000 + month *
        // 100 + day.
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        return y * 10000 + m * 100 + d;
    }

    public static int getFirstDayOfMonthDateInt() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        return y * 10000 + m * 100 + d;
    }

    public static int getYesterdayDateInt() {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries across month and year boundaries.
        c.add(Calendar.DATE, -1);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        return y * 10000 + m * 100 + d;
    }

    public static int getLastMonthDateInt() {
        Calendar c = Calendar.getInstance();
        // The day is set to 1 before stepping back a month, so the result is always the first of
        // the previous month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        return y * 10000 + m * 100 + d;
    }

    public static int getDateThirtyDaysAgo(int offset) {
        long d = System.currentTimeMillis();
        // Truncates the epoch time to a multiple of one day, which is midnight UTC, and steps back
        // 30 days. The fields are then read in the default time zone, so zones behind UTC see the
        // previous calendar day.
        long dd = d / (1000 * 24 * 60 * 60) * (1000 * 24 * 60 * 60);
        dd -= ((1000L * 24 * 60 * 60) * 30);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dd);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int dd2 = c.get(Calendar.DAY_OF_MONTH);
        return y * 10000 + m * 100 + dd2;
    }

    public static String formatDate(Date date) {
        // A new formatter is made on each call, with the default locale and time zone, so no
        // formatter is shared between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(date);
    }

    public static Date parseDate(String strDate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // Unparsable text is logged and replaced by the fixed default date below instead of
            // null.
            date = df.parse(strDate);
        }
        catch (ParseException e) {
        	DebugLog.error();
            try {
                date = df.parse("2014-01-01");
            }
            catch (ParseException ex) {
                
            }
        }
        return date;
    }

    public static Date parseDateTime(String strDateTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateTime = null;
        try {
            // Unlike parseDate, a parse failure here returns null.
            dateTime = df.parse(strDateTime);
        }
        catch (ParseException e) {
        }
        return dateTime;
    }

    public static String getVersionName(Context context) {
        String packageName = context.getPackageName();
        String name = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	DebugLog.error();
        }
        // Drops everything from the last "-", e.g. "2.3.1-beta" becomes "2.3.1". If the package is
        // not found, the name stays empty.
        if (name.contains("-")) {
        	name = name.substring(0, name.lastIndexOf("-"));
        }
        return name;
    }
}
