/*
 * Handles the confirm action of the payment result dialog by closing the dialog and then finishing
 * the activity.
 */
package cc.calmenix.android_firewall.wxapi;

import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;

final class PayDialogCallback extends DialogActionListener {
    private WXPayEntryActivity activity;

    PayDialogCallback(WXPayEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDialogConfirmed(ConfirmDialog dialog) {
        // Clearing the listener first keeps dismiss from running a dismiss listener such as
        // DismissListener, which would call finish a second time.
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        this.activity.finish();
    }
}
