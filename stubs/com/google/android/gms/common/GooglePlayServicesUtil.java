// Stand-in for Google Play services GooglePlayServicesUtil: reports whether the Play services app is on the
// device, and builds the error dialog that sends the user to install or enable it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class GooglePlayServicesUtil {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode, null);
    }

    /** Null for SUCCESS; otherwise a dialog explaining the error, with a button to fix it when the user can. */
    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message(errorCode));
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        if (isUserRecoverableError(errorCode)) {
            final Intent fix = errorCode == ConnectionResult.SERVICE_DISABLED
                    ? new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + GOOGLE_PLAY_SERVICES_PACKAGE))
                    : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
            builder.setPositiveButton(errorCode == ConnectionResult.SERVICE_DISABLED ? "Enable" : "Get Google Play services",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                activity.startActivityForResult(fix, requestCode);
                            } catch (ActivityNotFoundException ignored) {
                                // nothing on the device can fix it
                            }
                        }
                    });
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }

    private static String message(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return "This app won't run without Google Play services, which are missing from your phone.";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "This app won't run unless you update Google Play services.";
            case ConnectionResult.SERVICE_DISABLED:
                return "This app won't work unless you enable Google Play services.";
            case ConnectionResult.SERVICE_INVALID:
                return "Google Play services on this device is not authentic.";
            case ConnectionResult.NETWORK_ERROR:
                return "A network error occurred. Please check your connection and try again.";
            default:
                return "Google Play services error " + errorCode + ".";
        }
    }
}
