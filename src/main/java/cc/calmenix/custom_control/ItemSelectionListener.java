/*
 * Callbacks for grid selection changes; the holder's value is the cell's AppItem.
 */
package cc.calmenix.custom_control;

public interface ItemSelectionListener {
    void onItemSelected(ItemHolder holder);
    
    void onItemDeselected(ItemHolder holder);
}
