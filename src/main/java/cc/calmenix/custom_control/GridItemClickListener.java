/*
 * Toggles selection of one grid cell on click, keeping the grid's selectedItems map keyed by the
 * clicked view and notifying every registered ItemSelectionListener with the cell's AppItem.
 */
package cc.calmenix.custom_control;

import android.view.View;
import android.widget.LinearLayout;

final class GridItemClickListener implements View.OnClickListener {
    
    private BorderedGridView   gridView;
    private AppItem            item;
    
    GridItemClickListener(BorderedGridView view, AppItem item) {
        gridView = view;
        this.item = item;
    }
    
    @Override
    public final void onClick(View v) {
        // Clicks are ignored entirely while the grid is removing views, so selection state does
        // not change mid-removal.
        if (gridView.removingViews)
            return;
        if (gridView.selectedItems.containsKey(v)) {
            gridView.selectedItems.remove(v);
            // Resource 0 clears the background that was set when the cell was selected.
            v.setBackgroundResource(0);
            ItemHolder holder;
            for (ItemSelectionListener listener : gridView.listeners) {
                // Each listener gets its own holder, since value is public and one listener
                // reassigning it must not affect the next.
                holder = new ItemHolder(item);
                listener.onItemDeselected(holder);
            }
        } else {
            BorderedGridView.setItemBackground(gridView, (LinearLayout) v);
            
            BorderedGridView.showAppName(gridView, item.getAppInfo().getAppName(), v);
            gridView.selectedItems.put(v, item);
            
            gridView.scaleView(v, 200, 1.2f);
            ItemHolder holder;
            for (ItemSelectionListener listener : gridView.listeners) {
                holder = new ItemHolder(item);
                listener.onItemSelected(holder);
            }
        }
    }
    
}
