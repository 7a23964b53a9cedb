/*
 * Dismiss listener that finishes the payment activity whenever its dialog is dismissed, with no
 * check of the succeeded flag.
 */
package cc.calmenix.ui.purchase;

import android.content.DialogInterface;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
   private PayNBActivity activity;
   
   FinishOnDismissListener(PayNBActivity a) {
      activity = a;
   }
   
   @Override
   public final void onDismiss(DialogInterface dialog) {
      activity.finish();
   }
}
