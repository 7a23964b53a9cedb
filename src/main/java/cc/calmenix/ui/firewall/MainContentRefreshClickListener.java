/*
 * Refresh button handler for MainContentView: calls reloadApps with true and false as its two
 * flags.
 */
package cc.calmenix.ui.firewall;

import android.view.View;

final class MainContentRefreshClickListener implements View.OnClickListener {
	private MainContentView contentView;
	MainContentRefreshClickListener(MainContentView contentView) {
		this.contentView = contentView;
	}
	
	@Override
	public final void onClick(View v) {
		MainContentView.reloadApps(this.contentView, true, false);
	}
	
}
