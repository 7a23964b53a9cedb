/*
 * When the adapter's data changes, clears the swipe listener's remembered open row so that a stale
 * position is not reused.
 */
package cc.calmenix.custom_control;

import android.database.DataSetObserver;

final class ListDataObserver extends DataSetObserver {
    final private SwipeListView listView;

    ListDataObserver(final SwipeListView paramListView) {
        super();
        listView = paramListView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        listView.touchListener.resetOpenPosition();
    }
}
