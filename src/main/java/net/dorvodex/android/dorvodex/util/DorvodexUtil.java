package net.dorvodex.android.dorvodex.util;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import cc.calmenix.android_firewall.utils.DeviceState;
import cc.calmenix.android_firewall.utils.Utils;
import cc.calmenix.system.NetworkStatus;

/**
 * 类描述: 通用工具类. Where the older cc.calmenix utilities already do the same job, this delegates to them.
 */
public class DorvodexUtil {

    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern HOST_PATTERN = Pattern.compile(
            "^(?=.{1,253}$)([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}$");
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("^[0-9]+$");

    public static ProgressDialog createProgressDialog(Context context) {
        return Utils.createProgressDialog(context);
    }

    public static String getConversionWithUnitName(long size) {
        return Utils.getConversionWithUnitName(size);
    }

    /**
     * HH:MM:SS
     */
    public static String getElapsedTimeInFormat(long milliSeconds) {
        return Utils.getElapsedTimeInFormat(milliSeconds);
    }

    /**
     * True for a second click within 500 ms.
     */
    public static boolean isFastDoubleClick() {
        return Utils.isFastDoubleClick();
    }

    public static boolean isNetworkConnected(Context context) {
        return context != null && NetworkStatus.isNetworkConnected(context);
    }

    /**
     * Whole days from one yyyyMMdd date to another (negative when the second is earlier).
     */
    public static int daysBetween(String startDate, String endDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        long start = format.parse(startDate).getTime();
        long end = format.parse(endDate).getTime();
        // Rounded so a daylight-saving hour does not lose a day.
        return (int) Math.round((end - start) / (1000d * 60 * 60 * 24));
    }

    public static int dip2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * False when the system download manager is disabled or not installed.
     */
    public static boolean downLoadMangerIsEnable(Context context) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // Package not found: fall back to whether the service exists at all.
            return context.getSystemService(Context.DOWNLOAD_SERVICE) instanceof DownloadManager;
        }
    }

    /**
     * Sets each item's index letter for the SideBar: "*" for featured (important) items, else the
     * upper-case first letter of the name, "#" when it is not A-Z.
     */
    public static List<InsItem> filledData(List<InsItem> list) {
        if (list == null) {
            return Collections.emptyList();
        }
        for (InsItem item : list) {
            String name = item.getName() == null ? "" : item.getName().trim();
            item.setPinyin(name);
            if (item.getImportant()) {
                item.setLetters("*");
            } else {
                String first = name.length() > 0 ? name.substring(0, 1).toUpperCase(Locale.US) : "#";
                item.setLetters(first.matches("[A-Z]") ? first : "#");
            }
        }
        return list;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * First system DNS server (net.dns1), "" when unknown.
     */
    public static String getDns() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object dns = get.invoke(null, "net.dns1");
            return dns == null ? "" : dns.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * First non-loopback IPv4 address of this device, "" when none.
     */
    public static String getIpAddressString() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Hardware address of wlan0, "" when not readable.
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Wi-Fi gateway address, "" when not on Wi-Fi.
     */
    public static String getGrateWay(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        DhcpInfo info = wifiManager.getDhcpInfo();
        if (info == null || info.gateway == 0) {
            return "";
        }
        int ip = info.gateway; // little-endian
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public static String getNetType(Context context) {
        return DeviceState.getConnectivityTypeName(context);
    }

    public static String getLocalSystemLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Traffic left as shown at the bottom of the home screen: MB below 1 GB, else GB, two decimals.
     */
    public static String homeBottomFlowShow(long bytes) {
        DecimalFormat format = new DecimalFormat("#0.00");
        double mb = bytes / (1024d * 1024d);
        if (mb < 1024) {
            return format.format(mb) + "MB";
        }
        return format.format(mb / 1024d) + "GB";
    }

    /**
     * Dotted IPv4 to a big-endian long (as DnsResolver does); 0 for text that is not an IPv4 address.
     */
    public static long ip2long(String ip) {
        if (ip == null || !isIP(ip.trim())) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        long result = 0;
        for (String part : parts) {
            result = (result << 8) | Integer.parseInt(part);
        }
        return result;
    }

    public static boolean isIP(String text) {
        return text != null && IP_PATTERN.matcher(text).matches();
    }

    public static boolean isHostName(String text) {
        return text != null && HOST_PATTERN.matcher(text).matches();
    }

    public static boolean isNumeric(String text) {
        return text != null && NUMERIC_PATTERN.matcher(text).matches();
    }

    /**
     * Loads a round avatar; featured items get a border ring.
     */
    public static void loadCirclePic(Context context, String url, ImageView imageView, boolean featured) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
        if (featured) {
            int pad = dip2px(2, context);
            imageView.setPadding(pad, pad, pad, pad);
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setColor(Color.parseColor("#FFB300"));
            imageView.setBackground(ring);
        } else {
            imageView.setPadding(0, 0, 0, 0);
            imageView.setBackground(null);
        }
    }

    /**
     * Grey while pressed, transparent otherwise (icons and text buttons).
     */
    public static void setIconBackground(Context context, View view) {
        view.setBackground(pressedBackground(Color.TRANSPARENT));
        view.setClickable(true);
    }

    /**
     * Grey while pressed, white otherwise (list rows and cards).
     */
    public static void setItemIconBackground(Context context, View view) {
        view.setBackground(pressedBackground(Color.WHITE));
        view.setClickable(true);
    }

    private static StateListDrawable pressedBackground(int normalColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#22000000")));
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * User data for the customer-service chat: the phone number, and the gid when known.
     */
    public static JSONArray userInfoData(String gid, String phone) {
        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("key", "real_name").put("value", phone == null ? "" : phone));
            array.put(new JSONObject().put("key", "mobile_phone").put("value", phone == null ? "" : phone)
                    .put("hidden", false));
            if (gid != null) {
                array.put(new JSONObject().put("index", 0).put("key", "gid").put("label", "GID").put("value", gid));
            }
        } catch (JSONException e) {
            // put with a non-null key and String/boolean/int values does not throw
        }
        return array;
    }

    /**
     * yyyy-MM-dd HH:mm (sorts in time order as text)
     */
    public static String TimeStamp2Date(long timeStamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(timeStamp));
    }

    /**
     * yyyyMMddHHmmss, the id the analytics events carry.
     */
    public static String TimeStamp2Fabric(long timeStamp) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(timeStamp));
    }
}
