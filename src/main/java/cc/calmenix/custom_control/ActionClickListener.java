/*
 * Handles a tap on one action button of an opened swipe row. It acts only while the owner reports
 * a row open: it sends the row position and button slot to the list, closes the row and clears the
 * open position.
 */
package cc.calmenix.custom_control;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    private SwipeTouchListener  owner;
    private int position, slot;
    private View view;

    ActionClickListener(SwipeTouchListener owner, int position, int slot, View view) {
        this.owner = owner;
        this.position = position;
        this.slot = slot;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (owner.isOpen) {
            owner.listView.notifySwipe(position, slot);
            owner.closeOpenedView(view, true, 20);
            // -1 means no row is open, the same value the item-click and scroll listeners test
            // for.
            owner.openPosition = -1;
            owner.hideOpenSheet(view);
        }
    }
}
