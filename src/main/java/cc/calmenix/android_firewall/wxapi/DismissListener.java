/*
 * Closes the payment activity once its dialog is dismissed by any means, because onDismiss just
 * calls finish on the stored activity.
 */
package cc.calmenix.android_firewall.wxapi;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    private WXPayEntryActivity activity;

    DismissListener(WXPayEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
