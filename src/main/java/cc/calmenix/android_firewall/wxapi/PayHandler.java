/*
 * Turns a message into the payment outcome shown to the user, reading and clearing the pending
 * state that WXPayEntryActivity keeps in static fields under its lock. With no pending service, it
 * only clears the result and finishes. Otherwise, what 0 shows a success dialog with the result's
 * detail text and what 1 shows a payment error dialog, and both pending fields are then cleared.
 */
package cc.calmenix.android_firewall.wxapi;

import android.os.Handler;
import android.os.Message;

import cc.calmenix.android_firewall.R;
import cc.calmenix.network.core.ErrorHelper;
import cc.calmenix.ui.dialog.AlertDialogBuilder;

final class PayHandler extends Handler {
    private WXPayEntryActivity activity;

    PayHandler(WXPayEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // finish() does not stop this method, so it clears the pending state and returns when no
        // service is pending.
        synchronized (WXPayEntryActivity.lock) {
            if (WXPayEntryActivity.pendingService == null) {
                WXPayEntryActivity.pendingResult = null;
                this.activity.finish();
                return;
            }
        }
        String detail = "";
        switch (msg.what) {
            case 0:
                synchronized (WXPayEntryActivity.lock) {
                    // When pendingResult is null, detail stays empty and the success dialog shows
                    // no message.
                    if (!(WXPayEntryActivity.pendingResult == null || WXPayEntryActivity.pendingResult == null)) {
                        detail = WXPayEntryActivity.pendingResult.buildDetailText();
                        WXPayEntryActivity.pendingResult = null;
                    }
                }
                new AlertDialogBuilder(this.activity).setTitle(this.activity.getString(R.string.pay_succeed)).setMessage(detail).setPositiveButtonText(R.string.btn_text_known).setActionListener(new PayDialogCallback(this.activity)).setOnDismissListener(new DismissListener(this.activity)).show();
                break;
            case 1:
                ErrorHelper.showPayErrorDialog(this.activity, 206);
                break;
            default:
                break;
        }
        // This runs for every what value, including ones the switch ignores, so a message with an
        // unknown what still drops the pending state without showing anything.
        synchronized (WXPayEntryActivity.lock) {
            WXPayEntryActivity.pendingService = null;
            WXPayEntryActivity.pendingResult = null;
        }
    }
}
