/*
 * Click handler for the firewall tile's start button. After the firewall condition check passes,
 * it disables and spins the button, then stops the firewall if it is running without acceleration
 * or starts it if it is not running.
 */
package cc.calmenix.ui.metro;

import android.app.Activity;
import android.view.View;

import cc.calmenix.android_firewall.R;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.ui.state.FirewallStateViews;

final class FirewallClickListener implements View.OnClickListener {

	private FirewallFlipView flipView;

	FirewallClickListener(FirewallFlipView fw) {
		flipView = fw;

	}

	@Override
	public final void onClick(View v) {
		int errorCode = FirewallStateViews.checkFirewallCondition(flipView.getContext());
		if (errorCode != 0) {
			FirewallStateViews.showStartError(flipView.getContext(), errorCode, flipView.startButton, 6);
			return;
		}
		// 防止误点
		flipView.startButton.setEnabled(false);
		flipView.startButton.startRotation(2000, 4);

		boolean isRunning = FireWallProxy.isRunning();
		boolean isAccelerating = FireWallProxy.isAccelerating();

		if (flipView.getHostActivity().isFinishing())
			return;
		// When the firewall is running with acceleration, it is left as it is.
		if (isRunning) {
			if (!isAccelerating) {
				flipView.descText.setText(R.string.state_fw_stopping);
				Activity host = flipView.getHostActivity();
				if (host != null)
					FireWallProxy.stopFirewall(host);
			}
		} else {
			flipView.descText.setText(R.string.state_fw_starting);
			flipView.startFirewall();
		}

	}

}
