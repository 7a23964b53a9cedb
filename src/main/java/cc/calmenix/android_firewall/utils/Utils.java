/*
 * Provides UI helpers: time and byte-size formatting, a transparent progress dialog, two
 * status-bar notifications, a tablet check and a double-click guard. Each notification helper
 * keeps its builder, its last built notification and the decoded large icon in static fields. As a
 * result, the first call fixes that builder's flags, and later calls only update the icon, title
 * and text. showNotification also remembers the last non-empty title, which later calls with an
 * empty title reuse. isFastDoubleClick keeps the time of the last accepted click between calls.
 */
package cc.calmenix.android_firewall.utils;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cc.calmenix.android_firewall.R;

import java.text.DecimalFormat;

public class Utils {

    /**
     * Global switch for println; when false, output is dropped.
     */
    public static boolean printLog = true;
    /**
     * Last non-empty title passed to showNotification.
     */
    private static String globalStatusMessage = "";
    static Notification notification;
    static Notification debugNotification;
    /**
     * Builder for showataQuotaNotification, created on its first call and reused afterwards.
     */
    static NotificationCompat.Builder debugNotificationBuilder = null;
    static NotificationCompat.Builder builder = null;
    /**
     * Large icon shared by both notification helpers; each decodes it again when creating its own
     * builder.
     */
    static Bitmap bitmapForNotification;

    public static void println(Object object) {
        if (printLog) {
            System.out.println(object);
        }

    }

    /**
     * Returns the whole-second count as text, discarding the millisecond remainder: 125999 ms
     * gives "125".
     */
    public static String getElapsedTime(long miliSeconds) {

        int formatInto = 2;

        String format = String.format("%%0%dd", formatInto);
        long totalSeconds = miliSeconds / 1000;
        String seconds = String.format(format, totalSeconds % 60);
        String minutes = String.format(format, (totalSeconds % 3600) / 60);
        String hours = String.format(format, totalSeconds / 3600);
        String time = hours + ":" + minutes + ":" + seconds;
        if (hours.equalsIgnoreCase("00")) {
            time = minutes + ":" + seconds;
        }
        time = totalSeconds + "";
        return time;
    }

    /**
     * Formats as HH:MM:SS, with hours not wrapped at 24: 3725000 ms gives 01:02:05, and 90000000
     * ms gives 25:00:00.
     */
    public static String getElapsedTimeInFormat(long miliSeconds) {

        int formatInto = 2;

        String format = String.format("%%0%dd", formatInto);
        long totalSeconds = miliSeconds / 1000;
        String seconds = String.format(format, totalSeconds % 60);
        String minutes = String.format(format, (totalSeconds % 3600) / 60);
        String hours = String.format(format, totalSeconds / 3600);
        String time = hours + ":" + minutes + ":" + seconds;
        return time;
    }

    /**
     * Shows a non-cancellable progress dialog with a transparent window and the progres_dialog
     * layout. The dialog is shown before its content view is set, so the custom layout replaces
     * the one installed while the dialog is created. An exception from show is ignored and setup
     * continues.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (Exception e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progres_dialog);
        return dialog;
    }

    /**
     * Time of the last click that isFastDoubleClick let through.
     */
    private static long lastClickTime;

    /**
     * statusMessage must not be null. An empty title reuses the previous non-empty one, so calling
     * with "Active" and then "" shows "Active" both times. isDebug takes effect only on the first
     * call, when the shared builder is created: non-debug notifications are ongoing and not
     * auto-cancelled, and debug ones are the reverse.
     */
    public static Notification showNotification(Context context, String statusMessage, String descriptionMessage, boolean isDebug) {

        if (statusMessage.equalsIgnoreCase("")) {
            statusMessage = globalStatusMessage;
        } else {
            globalStatusMessage = statusMessage;
        }
        if (builder == null) {
            builder = new NotificationCompat.Builder(context);

            if (!isDebug) {
                builder.setAutoCancel(false);
                builder.setOngoing(true);
            } else {
                builder.setAutoCancel(true);
                builder.setOngoing(false);
            }

            builder.setWhen(0);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setOngoing(!isDebug);
            bitmapForNotification = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
        }
        builder.setSmallIcon(Utils.getNotificationIcon()).setLargeIcon(bitmapForNotification).setContentTitle(statusMessage).setContentText(descriptionMessage);

        notification = builder.build();

        return notification;

    }

    /**
     * Lollipop and later use the separate status-bar icon; older versions reuse the full
     * notification icon.
     */
    public static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.logo_small_status_bar : R.drawable.notification_icon;
    }

    /**
     * Picks the unit from the floor of log base 1024 of size, clamped to TB, and keeps one
     * optional decimal: 500 gives 500 B and 1536 gives 1.5 KB. Zero or negative sizes give "0 B".
     */
    public static String getConversionWithUnitName(long size) {
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10((double) size) / Math.log10(1024));
        int ordinal = units.length - 1;
        int flag;
        // Sizes of 1024^5 bytes and above stay in TB instead of indexing past the units array.
        if (digitGroups > ordinal) flag = 1;
        else flag = 0;
        if (flag != 0)
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, ordinal)) + " " + units[ordinal];
        else
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Uses the same unit choice as getConversionWithUnitName, but below the TB clamp it prints
     * whole numbers, rounded half-even by DecimalFormat: 1536 gives 2 KB, and 2560 also gives 2
     * KB.
     */
    public static String getConversionWithUnitNameForMonthly(long size) {
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10((double) size) / Math.log10(1024));
        int ordinal = units.length - 1;
        int flag;
        if (digitGroups > ordinal) flag = 1;
        else flag = 0;
        if (flag != 0)
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, ordinal)) + " " + units[ordinal];
        else
            return new DecimalFormat("###0").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Builds a separate notification with its own builder, created once as non-ongoing and not
     * auto-cancelled; each call only updates the icon, title and text.
     */
    public static Notification showataQuotaNotification(Context context, String statusMessage, String descriptionMessage) {

        if (debugNotificationBuilder == null) {
            debugNotificationBuilder = new NotificationCompat.Builder(context);

            debugNotificationBuilder.setAutoCancel(false);

            debugNotificationBuilder.setWhen(0);
            debugNotificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            debugNotificationBuilder.setOngoing(false);
            bitmapForNotification = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon);
        }
        debugNotificationBuilder.setSmallIcon(Utils.getNotificationIcon()).setLargeIcon(bitmapForNotification).setContentTitle(statusMessage).setContentText(descriptionMessage);

        debugNotification = debugNotificationBuilder.build();
        return debugNotification;
    }

    /**
     * Masks the size bits of screenLayout; LARGE and XLARGE both count as a tablet.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns true when called within 500 ms of the last accepted click. A rejected click does not
     * reset the timer, so clicks at 0, 300 and 600 ms are accepted, rejected and accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
