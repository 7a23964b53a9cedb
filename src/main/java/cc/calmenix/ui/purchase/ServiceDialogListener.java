/*
 * Error dialog actions for the service list: the negative button only dismisses, and the positive
 * button dismisses and then opens NBDescActivity from the list activity.
 */
package cc.calmenix.ui.purchase;

import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;

final class ServiceDialogListener extends DialogActionListener
{
   private PurchaseServiceActivity activity;
   
   ServiceDialogListener(PurchaseServiceActivity a) {
      super();
      activity = a;
   }
   
   @Override
   public final void onNegative(ConfirmDialog dialog) {
      dialog.dismiss();
   }
   
   @Override
   public final void onPositive(ConfirmDialog dialog) {
      dialog.dismiss();
      NBDescActivity.start(activity);
   }
}
