/*
 * Fixed server endpoints, all built at class load as plain http URLs from one private host and a
 * path, most of them .htm pages under /android/. Since host is private and each URL is a final
 * string computed once, pointing the app elsewhere means editing the host initializer. serverIp is
 * separate, public and mutable, and none of these URLs use it.
 */
package cc.calmenix.util;

public final class UrlConfig {
    private static String host = "m.vendor.example";
	/**
	 * Public and non-final, so any code can reassign it at runtime.
	 */
	public static String serverIp = "10.8.0.1";
    
    public static final String baseUrl = "http://" + host + "/android/base.htm";
    public static final String appCtlUrl = "http://" + host + "/android/appctl.htm";
    public static final String infoUrl = "http://" + host + "/android/info.htm";
    public static final String updateUrl = "http://" + host + "/android/update.htm";
    public static final String rewardUrl = "http://" + host + "/android/reward.htm";
    public static final String channelUrl = "http://" + host + "/android/channel.htm";
    public static final String feedListUrl = "http://" + host + "/android/feedlist.htm";
    public static final String feedbackUrl = "http://" + host + "/android/feedback.htm";
    public static final String pushIpUrl = "http://"+ host +"/android/puship.htm";
    public static final String pushFlowUrl = "http://" + host + "/android/pushflow.htm"; 
    public static final String pushFireUrl = "http://" + host + "/android/pushfire.htm"; 
    public static final String pushAppUrl = "http://" + host + "/android/pushapp.htm"; 
    public static final String pushShieldUrl = "http://" + host + "/android/pushshield.htm"; 
    public static final String initAppUrl="http://"+ host +"/android/initapp.htm";
    public static final String gearAppUrl = "http://" + host + "/android/gearapp.htm"; 
    public static final String promotionUrl = "http://" + host + "/android/promotion.htm";
    public static final String shareUrl = "http://" + host + "/android/share.htm";
    public static final String promotionCheckUrl = "http://" + host + "/android/promotion_check.htm";
    public static final String bindUrl = "http://" + host + "/android/bind.htm";
    public static final String rootUrl = "http://" + host + "/";
    /**
     * Opened in the browser by AppUtils.openVpnDialogPage.
     */
    public static final String vpnDialogUrl = "http://" + host + "/share/vpndialog.htm";
    public static final String serviceUrl = "http://" + host + "/android/service.htm";
    
    public static final String buyUrl = "http://" + host + "/android/buy.htm";
    /**
     * Ends with "/", so image file names are appended directly.
     */
    public static final String shareImageBaseUrl = "http://" + host + "/images/share/";
}
