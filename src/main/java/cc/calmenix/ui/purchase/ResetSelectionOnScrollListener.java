/*
 * Scroll listener that clears the activity's selected row once that row scrolls out of the visible
 * range, so the next expand makes no release call for it.
 */
package cc.calmenix.ui.purchase;

import android.widget.AbsListView;

final class ResetSelectionOnScrollListener implements AbsListView.OnScrollListener {
   private PurchaseServiceActivity activity;
   
   ResetSelectionOnScrollListener(PurchaseServiceActivity a) {
      activity = a;
   }
   
   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
      // Visible rows run from firstVisibleItem up to but not including
      // firstVisibleItem+visibleItemCount. With 4 and 6 that is rows 4 to 9, so a selection of 10
      // is reset.
      if (activity.selectedPosition != -1 && (activity.selectedPosition < firstVisibleItem || activity.selectedPosition >= (firstVisibleItem+visibleItemCount))) {
         activity.selectedPosition = -1; // Item not visible, reset it.
      }
   }
   
   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      
   }
}
