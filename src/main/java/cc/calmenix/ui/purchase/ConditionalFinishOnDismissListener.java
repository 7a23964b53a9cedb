/*
 * Dismiss listener that finishes the payment activity when its dialog goes away, unless the
 * activity's succeeded flag is set.
 */
package cc.calmenix.ui.purchase;

import android.content.DialogInterface;

final class ConditionalFinishOnDismissListener implements DialogInterface.OnDismissListener {
   private PayNBActivity activity;
   
   ConditionalFinishOnDismissListener(PayNBActivity a) {
      activity = a;
   }
   
   @Override
   public final void onDismiss(DialogInterface dialog) {
      // is this payment succeed?
      if (!activity.succeeded) {
         activity.finish();
      }
   }
}
