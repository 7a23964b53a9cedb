/*
 * Click handler that toggles the activity's shareView through NBDescActivity.toggleItem, the
 * counterpart of the anchor listener for descView.
 */
package cc.calmenix.ui.purchase;

import android.view.View;

final class SecondAnchorClickListener implements View.OnClickListener {
   private NBDescActivity activity;
   SecondAnchorClickListener(NBDescActivity a) {
      activity = a;
   }
   
   @Override
   public final void onClick(View v) {
      NBDescActivity.toggleItem(activity, activity.shareView);
   }
}
