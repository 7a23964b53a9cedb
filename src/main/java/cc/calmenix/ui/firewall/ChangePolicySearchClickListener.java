/*
 * Hides the grid tip, resets the search button image, and opens SearchActivity for a result with a
 * slide transition.
 */
package cc.calmenix.ui.firewall;

import android.content.Intent;
import android.view.View;

import cc.calmenix.android_firewall.R;

final class ChangePolicySearchClickListener implements View.OnClickListener {

	private ChangePolicyActivity activity;

	ChangePolicySearchClickListener(ChangePolicyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The grid tip is hidden while search is in front; onResume restarts its timer.
		this.activity.gridView.hideTip(true);
		this.activity.searchButton.setBackgroundResource(android.R.drawable.ic_menu_search);

		Intent intent = new Intent(this.activity, SearchActivity.class);
		// SearchResultClickListener answers this request with RESULT_OK and the chosen app in the
		// searchResultApp extra.
		this.activity.startActivityForResult(intent, 65436);
		this.activity.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_right);
	}
}
