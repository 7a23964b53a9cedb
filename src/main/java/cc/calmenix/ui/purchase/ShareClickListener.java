/*
 * Click handler that opens ShareActivity from the NB description activity, whichever view it is
 * attached to.
 */
package cc.calmenix.ui.purchase;

import android.view.View;

import cc.calmenix.ui.share.ShareActivity;

final class ShareClickListener implements View.OnClickListener {
   private NBDescActivity activity;
   ShareClickListener(NBDescActivity a) {
      activity = a;
   }
   
   @Override
   public final void onClick(View v) {
      ShareActivity.start(activity);
   }

}
