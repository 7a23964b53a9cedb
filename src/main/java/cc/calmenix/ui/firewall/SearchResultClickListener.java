/*
 * Handles a tap on a search result: puts the chosen app in the searchResultApp extra, sets result
 * code -1 (RESULT_OK), and finishes the search activity with the slide transition.
 */
package cc.calmenix.ui.firewall;

import android.content.Intent;
import android.view.View;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.InstalledAppInfo;

final class SearchResultClickListener implements View.OnClickListener {
	private SearchResultAdapter adapter;
	private InstalledAppInfo app;
	
	SearchResultClickListener(SearchResultAdapter resultAdapter, InstalledAppInfo selectedApp) {
		this.adapter = resultAdapter;
		this.app = selectedApp;
	}
	@Override
	public final void onClick(View paramView) {
		Intent intent = new Intent();
		intent.putExtra("searchResultApp", this.app);
		this.adapter.activity.setResult(-1, intent);
		this.adapter.activity.finish();
		this.adapter.activity.overridePendingTransition(
				R.anim.in_from_right, R.anim.out_to_right);
	}
	
}
