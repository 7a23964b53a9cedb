/*
 * Closes SearchActivity with the slide transition on any touch of the view it is attached to;
 * returning false leaves the event unconsumed.
 */
package cc.calmenix.ui.firewall;

import android.view.MotionEvent;
import android.view.View;

import cc.calmenix.android_firewall.R;

final class SearchTouchListener implements View.OnTouchListener {
	private SearchActivity searchActivity;
	
	SearchTouchListener(SearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}
	
	@Override
	public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		this.searchActivity.finish();
		this.searchActivity.overridePendingTransition(
				R.anim.in_from_right, R.anim.out_to_right);
		return false;
	}
	
}
