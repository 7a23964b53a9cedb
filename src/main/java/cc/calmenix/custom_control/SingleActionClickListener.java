/*
 * Handles a tap on the single action of an opened swipe row. If a row is open, it reports the
 * position with slot 0 to the list, closes the row and clears the open position.
 */
package cc.calmenix.custom_control;

import android.view.View;

final class SingleActionClickListener implements View.OnClickListener {
    private SwipeTouchListener  owner;
    private int                 position;
    private View                view;

    SingleActionClickListener(SwipeTouchListener owner, int position, View view) {
        this.owner = owner;
        this.position = position;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (owner.isOpen) {
            // Slot 0 is reported because this listener stands for a row with one action.
            owner.listView.notifySwipe(position, 0);
            owner.closeOpenedView(view, true, 20);
            owner.openPosition = -1;
            owner.hideOpenSheet(view);
        }
    }
}
