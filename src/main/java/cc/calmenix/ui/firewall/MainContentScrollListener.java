/*
 * Saves the app list's scroll position into MainContentView's display state each time the scroll
 * state changes; onScroll only traces.
 */
package cc.calmenix.ui.firewall;

import android.view.View;
import android.widget.AbsListView;

import cc.calmenix.util.DebugLog;

final class MainContentScrollListener implements AbsListView.OnScrollListener {
	private MainContentView contentView;
	MainContentScrollListener(MainContentView contentView) {
		this.contentView = contentView;
	}
	
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		DebugLog.trace();
	}
	
	@Override
	public final void onScrollStateChanged(final AbsListView view, int scrollState) {
		DebugLog.trace();
		
		View c = this.contentView.appListView.getChildAt(0);
		// Top offset of the first visible child, or 0 when the list has no children; a row
		// scrolled 30 pixels above the top gives -30.
		this.contentView.displayState.scrollTop = (c == null) ? 0 : c.getTop();
		// Any state other than 0, the idle state, counts as scrolling.
		this.contentView.displayState.scrolling = (scrollState != 0);
		this.contentView.displayState.firstVisiblePosition = view.getFirstVisiblePosition();
	}
}
