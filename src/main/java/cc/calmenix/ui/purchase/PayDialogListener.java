/*
 * Confirm-dialog actions for the payment activity: the negative button opens GroupManagerActivity,
 * and the positive button starts payment through the chosen channel and then marks the activity
 * succeeded.
 */
package cc.calmenix.ui.purchase;

import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;
import cc.calmenix.ui.group.GroupManagerActivity;

final class PayDialogListener extends DialogActionListener {
   private PayNBActivity activity;
   
   PayDialogListener(PayNBActivity a) {
      super();
      activity = a;
   }
   
   @Override
   public final void onNegative(ConfirmDialog dialog) {
      GroupManagerActivity.start(activity);
   }
   
   @Override
   public final void onPositive(ConfirmDialog dialog) {
      activity.startPaymentByChannel();
      // With succeeded set, the conditional dismiss listener leaves the activity open when the
      // dialog closes.
      PayNBActivity.markSucceeded(activity, true);
   }
}
