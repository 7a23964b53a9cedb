package cc.calmenix.ui.cs;

import android.widget.AbsListView;

/**
 * Scroll listener that ignores every event; the activity argument is accepted but not kept.
 */
final class ListScrollListener implements AbsListView.OnScrollListener {
	
	ListScrollListener(FAQCSActivity activity) {
		//SUPPRESS CHECKSTYLE UnusedFormalParameter
		//NO-OP class
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//nothing to do
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//nothing to do
	}
}
