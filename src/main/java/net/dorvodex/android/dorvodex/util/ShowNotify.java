package net.dorvodex.android.dorvodex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cc.calmenix.android_firewall.R;

/**
 * 类描述: 通知栏工具类. Builds the app's notifications; the callers post them
 * (101 connection status / foreground, 258 traffic alert, push messages with their own ids).
 */
public class ShowNotify {

    private static final String CHANNEL_STATUS = "dorvodex_status";
    private static final String CHANNEL_FLOW = "dorvodex_flow";
    private static final String CHANNEL_MESSAGE = "dorvodex_message";

    private static NotificationManager sNotificationManager;

    /**
     * Creates the notification channels (Android O+) and keeps the manager for removeAllNotify().
     */
    public static void initNotifyChannel(Context context) {
        sNotificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (sNotificationManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        sNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_STATUS,
                "Connection status", NotificationManager.IMPORTANCE_LOW));
        sNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_FLOW,
                "Traffic alerts", NotificationManager.IMPORTANCE_DEFAULT));
        sNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_MESSAGE,
                "Messages", NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void removeAllNotify() {
        if (sNotificationManager != null) {
            sNotificationManager.cancelAll();
        }
    }

    /**
     * Ongoing connection status (id 101, also the VPN service's foreground notification).
     */
    public static Notification showNotification(Context context, String title, String text) {
        return builder(context, CHANNEL_STATUS, title, text)
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * Traffic running low / used up (id 258).
     */
    public static Notification showFlowNotification(Context context, String title, String text) {
        return builder(context, CHANNEL_FLOW, title, text)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
    }

    /**
     * A pushed message; type 1 scenes, 2 activity, 3 system.
     */
    public static Notification showUmengNotify(Context context, int type, String title, String desc) {
        return builder(context, CHANNEL_MESSAGE, title, desc)
                .setAutoCancel(true)
                .setCategory(type == 2 ? NotificationCompat.CATEGORY_PROMO : NotificationCompat.CATEGORY_MESSAGE)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
                .build();
    }

    private static NotificationCompat.Builder builder(Context context, String channelId, String title, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis());
        // A tap opens the app at its launcher screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }
}
