package net.dorvodex.android.dorvodex.constant;

import android.Manifest;

import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants and the few process-wide values the screens and use cases share.
 */
public final class Constant {

    private Constant() {
    }

    /**
     * API host. Replaced by the saved host_api setting (settings/login screens and the settings table).
     */
    public static String HOST_API = "api.vendor.example";
    /**
     * Host the built-in API address is seeded under (see IpMap); HOST_API lookups share its entry.
     */
    public static final String HOST_API_SECONDARY = "api2.vendor.example";
    /**
     * Purchase host (buy.htm).
     */
    public static final String HOST_PURCHASE = "pay.vendor.example";

    /**
     * WeChat pay app id; PayDetail replaces it with the one the server sends.
     */
    public static String WECHAT_APP_PAY_ID = "";

    public static final String BROADCAST_FOR_SIDE_MENU = "net.dorvodex.android.dorvodex.action.SIDE_MENU_UPDATE";

    public static final String SHARED_PREF_NAME = "dorvodex_settings";
    /**
     * Debug mode flag in SHARED_PREF_NAME, "yes" or "no".
     */
    public static final String SHARED_PREF_SETTING_DEBUG_MODE = "debug_mode";

    public static final String[] PERMISSIONS_WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean TASK_RED_DOT_IS_SHOW = true;

    /**
     * Set while the system VPN consent dialog is being asked for.
     */
    public static boolean ASK_VPN_PREPARE_PERMISSION = false;

    /**
     * Unread message counters by notify type: 1 scenes, 2 activity, 3 system.
     */
    public static int SCENES_NOTIFY_NUM = 0;
    public static int ACTIVITY_NOTIFY_NUM = 0;
    public static int SYSTEM_NOTIFY_NUM = 0;
    /**
     * Stands in the notify-type slot for message-center dialog errors (differs from types 1, 2, 3).
     */
    public static final int NOTIFY_DIALOG_ERROR_CODE = -1;

    public static boolean INS_REFRESH_ORIGIN = false;
    public static boolean INS_REFRESH_UPDATE = false;
    public static boolean INS_IS_SEARCH = false;
    /**
     * Time (seconds) sent as "ctime" with the ins.htm request.
     */
    public static long INS_REQUEST_INS_API_TIME = 0;
    public static InsItem INS_ITEM;
    public static List<InsItem> INS_MM_LIST = new ArrayList<>();
    public static List<InsItem> INS_WH_LIST = new ArrayList<>();
    public static List<InsItem> INS_XQ_LIST = new ArrayList<>();
    public static List<InsItem> INS_ALL_LIST = new ArrayList<>();
    /**
     * Opened when an Instagram search finds nothing, to suggest an entry.
     */
    public static final String INS_SEARCH_NO_RESULT_TO_COMMIT = "https://m.vendor.example/ins/commit";

    /**
     * Redirect IPs (dotted IPv4) handed to the VPN; only appended to.
     */
    public static List<String> RED_IP_LIST = new ArrayList<>();

    /**
     * Share links, refreshed from the server by RefreshSharedUrl.
     */
    public static String SHARE_URL_WECHAT_MOMENTS = "";
    public static String SHARE_URL_FACEBOOK = "";
    public static String SHARE_URL_GOOGLE_PLUS = "";
    public static String SHARE_URL_TWITTER = "";
    public static String SHARE_URL_WEIBO = "";
    public static String SHARE_URL_WECHAT = "";
    public static String SHARE_URL_LOCAL = "";

    /**
     * Time (ms) of the last splash update from the server.
     */
    public static long SPLASH_CACHE_TIME = 0;

    /**
     * Google framework packages, always shown as boosted system apps.
     */
    public static final String[] GOOGLE_FRAME_WORK_APPS = {
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.android.vending"
    };

    /**
     * @param source one of the labels RefreshSharedUrl uses ("Moments", "facebook", "gplus",
     *               "twitter", "weibo", "Wechat", "Local")
     * @return the share link for that source, "" for an unknown one
     */
    public static String getSharedUrl(String source) {
        if ("Moments".equals(source)) {
            return SHARE_URL_WECHAT_MOMENTS;
        } else if ("facebook".equals(source)) {
            return SHARE_URL_FACEBOOK;
        } else if ("gplus".equals(source)) {
            return SHARE_URL_GOOGLE_PLUS;
        } else if ("twitter".equals(source)) {
            return SHARE_URL_TWITTER;
        } else if ("weibo".equals(source)) {
            return SHARE_URL_WEIBO;
        } else if ("Wechat".equals(source)) {
            return SHARE_URL_WECHAT;
        } else if ("Local".equals(source)) {
            return SHARE_URL_LOCAL;
        }
        return "";
    }
}
