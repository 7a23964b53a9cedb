/*
 * Close click handler for ChangePolicyActivity; it does the same as the back handler, setting the
 * banner's back image and then finishing.
 */
package cc.calmenix.ui.firewall;

import android.view.View;

final class ChangePolicyCloseClickListener implements View.OnClickListener {

	private ChangePolicyActivity activity;

	ChangePolicyCloseClickListener(ChangePolicyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.banner.setBackImg();
		this.activity.finish();
	}
}
