/*
 * Confirm-dialog action that, on the negative button, closes the dialog and finishes the payment
 * activity.
 */
package cc.calmenix.ui.purchase;

import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;

final class DialogFinishListener extends DialogActionListener {
   private PayNBActivity activity;
   
   DialogFinishListener(PayNBActivity a) {
      super();
      activity = a;
   }
   
   @Override
   public final void onNegative(ConfirmDialog dialog) {
      // Clearing the dismiss listener first keeps any listener set on the dialog earlier from
      // firing on this dismiss.
      dialog.setOnDismissListener(null);
      dialog.dismiss();
      activity.finish();
   }
}
