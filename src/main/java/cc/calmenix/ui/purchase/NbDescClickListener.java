/*
 * Click handler bound to one NbDescView: a click on any view it is attached to toggles the stored
 * NbDescView, not the clicked view.
 */
package cc.calmenix.ui.purchase;

import android.view.View;

import cc.calmenix.custom_control.NbDescView;

final class NbDescClickListener implements View.OnClickListener {
   private NBDescActivity activity;
   private NbDescView view;
   
   NbDescClickListener(NBDescActivity a, NbDescView v) {
      activity = a;
      view = v;
   }
   
   @Override
   public final void onClick(View v) {
      NBDescActivity.toggleItem(activity, view);
   }
   
}
