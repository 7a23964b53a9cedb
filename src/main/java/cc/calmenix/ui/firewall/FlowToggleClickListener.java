/*
 * Handles taps on the footer's firewall switch. If the start check returns a nonzero error code,
 * that error is shown anchored to the switch. Otherwise the switch is disabled and spun, and the
 * firewall is stopped if it is running; if it is not running, VPN permission is requested with
 * request code 1.
 */
package cc.calmenix.ui.firewall;

import android.view.View;

import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.ui.state.FirewallStateViews;

final class FlowToggleClickListener implements View.OnClickListener {
	private MainFooterView footerView;

	FlowToggleClickListener(MainFooterView footerView) {
		this.footerView = footerView;
	}
	
	@Override
	public final void onClick(View fpClickedButton) {
		int fpCheckResult = FirewallStateViews.checkFirewallCondition(this.footerView.getContext());
		if (fpCheckResult != 0) {
			FirewallStateViews.showStartError(this.footerView.getContext(), fpCheckResult,
					this.footerView.switchButton, 5);
		} else {
			this.footerView.switchButton.setEnabled(false);
			this.footerView.switchButton.startRotation(2000, 100);
			if (FireWallProxy.isRunning()) {
				FireWallProxy.stopFirewall(this.footerView.getContext());
			} else {
				FireWallProxy.requestVpnPermission(this.footerView.host, 1);
			}
		}
	}
}
