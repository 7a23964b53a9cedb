/*
 * Click handler for one promotion entry: it records the promotion as the activity's selected one
 * and starts a StatusFetchTask for the promotion's id, with the activity as the task listener.
 */
package cc.calmenix.ui.purchase;

import android.view.View;

import cc.calmenix.promotion.Promotion;
import cc.calmenix.promotion.StatusFetchTask;

final class BuyItemClickListener implements View.OnClickListener {
   private NBDescActivity activity;
   private Promotion item;
   
   BuyItemClickListener(NBDescActivity a, Promotion p) {
      activity = a;
      item = p;
   }
   
   @Override
   public final void onClick(View v) {
      // The null check on pendingDialog stops repeated taps from starting a second fetch while one
      // is still pending.
      if (activity.pendingDialog == null) {
         activity.selectedPromotion = item;
         activity.pendingDialog = new StatusFetchTask(activity);
         activity.pendingDialog.setListener(activity);
         activity.pendingDialog.execute(new Integer[] {item.getId()});
      }
   }
   

}
