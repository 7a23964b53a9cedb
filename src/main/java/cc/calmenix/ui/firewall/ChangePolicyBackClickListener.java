/*
 * Back click handler for ChangePolicyActivity: sets the banner's back image, then finishes the
 * activity.
 */
package cc.calmenix.ui.firewall;

import android.view.View;

final class ChangePolicyBackClickListener implements View.OnClickListener {

	private ChangePolicyActivity activity;

	ChangePolicyBackClickListener(ChangePolicyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.banner.setBackImg();
		this.activity.finish();
	}
}
