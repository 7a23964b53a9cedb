package com.google.android.gms.internal;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.network.action.CommonNotifyAction;
import cc.calmenix.ui.OnLoadActivity;

import java.io.File;

/**
 * The predecessor's own helper (not Play-services API; only its package is borrowed):
 * server status checks, prompt texts, bitmap colours, the VPN-permission and flow notifications,
 * and the network check made before registering or starting the service.
 */
public final class CalmenixHelper
{
    /** Notification ids; OnLoadActivity is opened from them with the matching action. */
    static final int NOTIFY_VPN = 257;
    static final int NOTIFY_FLOW = 258;

    private CalmenixHelper()
    {
    }

    /** Server status "s" that counts as success (0..9; errors start at 10). */
    public static boolean isOk(int status)
    {
        return status >= 0 && status < 10;
    }

    /** Server business error (1xx) whose code is kept and shown to the user. */
    public static boolean isShownError(int status)
    {
        return status > 100 && status < 200;
    }

    /** Whether a package prompt text of the code takes the app name. */
    public static boolean promptTakesAppName(int code)
    {
        return code != 0;
    }

    /** Prompt text for a package code; with promptTakesAppName(code) it is a format taking the app name. */
    public static String promptText(Context context, int code)
    {
        if (code == 0) {
            return "This app cannot be accelerated.";
        }
        return "%s cannot be accelerated (code " + code + ").";
    }

    /** A uid the server knows (non-zero) can be accelerated; otherwise acceleration is cancelled. */
    public static boolean canAccelerate(int uid)
    {
        return uid > 0;
    }

    public static Bitmap loadBitmap(File file)
    {
        if (file == null || !file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Average colour of the bitmap's opaque pixels; 0 when there are none. */
    public static int averageColor(Bitmap bitmap)
    {
        if (bitmap == null) {
            return 0;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, Math.max(width, height) / 32);
        long r = 0;
        long g = 0;
        long b = 0;
        long n = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                n++;
            }
        }
        if (n == 0) {
            return 0;
        }
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    /** Arrow colour taken from a drawable resource's bitmap. */
    public static int arrowColor(Context context, int drawableRes)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        return averageColor(bitmap);
    }

    /** VPN permission granted: the pending reminder is dropped and a shown one removed. */
    public static void onVpnPermissionGranted(Activity activity)
    {
        CommonNotifyAction.sendCommonNotify(activity, 1, 0, 2);
        cancel(activity, NOTIFY_VPN);
    }

    /** VPN permission refused: the reminder is shown at once. */
    public static void onVpnPermissionRefused(Activity activity)
    {
        CommonNotifyAction.sendCommonNotify(activity, 1, R.string.notify_vpn_grant_perm, 2);
        showVpnReminder(activity, R.string.notify_vpn_grant_perm);
    }

    /** Opened from the VPN reminder. */
    public static void onVpnReminderOpened(Activity activity)
    {
        cancel(activity, NOTIFY_VPN);
    }

    /** Shows the VPN-permission reminder with the given text. */
    public static void showVpnReminder(Context context, int textRes)
    {
        notify(context, NOTIFY_VPN, textRes, "calmenix.intent.action.VpnDialogNotify");
    }

    /** Shows the flow notification with the given text. */
    public static void showFlowNotice(Context context, int textRes)
    {
        notify(context, NOTIFY_FLOW, textRes, "calmenix.intent.action.FlowNotify");
    }

    /** Flow is running out: shows the flow notification. */
    public static void onFlowRunningOut(Context context)
    {
        showFlowNotice(context, R.string.user_flow_not_enough);
    }

    /** Flow is enough again, or the flow notification was opened: removes it. */
    public static void onFlowEnough(Context context)
    {
        cancel(context, NOTIFY_FLOW);
    }

    /**
     * Whether the network is connected, as needed before registering or starting the service.
     * When not and showTip is set, a toast says so.
     */
    public static boolean isNetworkConnected(Context context, boolean showTip)
    {
        final Context appContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        if (showTip) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run()
                {
                    Toast.makeText(appContext, "No network connection", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return false;
    }

    private static void notify(Context context, int id, int textRes, String action)
    {
        Context appContext = context.getApplicationContext();
        if (textRes == 0) {
            return;
        }
        Intent intent = new Intent(appContext, OnLoadActivity.class);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, id, intent, PendingIntent.FLAG_IMMUTABLE);
        String text = appContext.getString(textRes);
        Notification notification = new Notification.Builder(appContext)
                .setSmallIcon(R.drawable.logo_firewall)
                .setContentTitle(text)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .getNotification();
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    private static void cancel(Context context, int id)
    {
        NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }
}
