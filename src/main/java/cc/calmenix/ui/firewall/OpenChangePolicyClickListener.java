/*
 * Footer button handler: sets the app-setting button to state 1, then opens ChangePolicyActivity
 * from the footer's context with an explicit intent.
 */
package cc.calmenix.ui.firewall;

import android.content.Intent;
import android.view.View;

final class OpenChangePolicyClickListener implements View.OnClickListener {
	private MainFooterView footerView;

	OpenChangePolicyClickListener(MainFooterView footerView) {
		this.footerView = footerView;
	}
	
	@Override
	public final void onClick(View fpClickedButton) {
		this.footerView.appSettingButton.setState(1);
		Intent fpIntent = new Intent();
		fpIntent.setClass(this.footerView.getContext(), ChangePolicyActivity.class);
		this.footerView.getContext().startActivity(fpIntent);
	}
}
