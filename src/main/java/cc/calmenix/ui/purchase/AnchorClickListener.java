/*
 * Click handler that toggles the activity's descView through the static NBDescActivity.toggleItem
 * helper, using the activity it was built with.
 */
package cc.calmenix.ui.purchase;

import android.view.View;

final class AnchorClickListener implements View.OnClickListener {
   private NBDescActivity activity;
   AnchorClickListener(NBDescActivity a) {
      activity = a;
   }
   
   @Override
   public final void onClick(View v) {
      NBDescActivity.toggleItem(activity, activity.descView);
   }
}
