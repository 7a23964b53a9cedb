/*
 * Applies firewall running-state updates to the footer switch. Message 1 carries the state in
 * arg1.
 */
package cc.calmenix.ui.firewall;

import android.os.Handler;
import android.os.Message;

import cc.calmenix.ui.state.FirewallStateViews;

final class FooterMessageHandler extends Handler {
	private MainFooterView footerView;

	FooterMessageHandler(MainFooterView footerView) {
		super();
		this.footerView = footerView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// firewall running state changed, state in arg1
			if(!this.footerView.host.isFinishing()) {
				FirewallStateViews.setFirewallSwitchButton(this.footerView.switchButton, msg.arg1);
			}
			break;
		}
	}
}
