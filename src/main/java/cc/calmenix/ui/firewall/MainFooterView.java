/*
 * Footer with the firewall switch and a button that opens the policy screen. It listens to
 * UiStateManager and handles the VPN permission result.
 */
package cc.calmenix.ui.firewall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.RotatableButton;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.ui.state.StateListener;
import cc.calmenix.ui.state.UiStateManager;

public class MainFooterView extends LinearLayout implements StateListener {

	RotatableButton switchButton;
	RotatableButton appSettingButton;

	private boolean needAutoSwitch = false;

	Activity host = null;

	private Handler handler = new FooterMessageHandler(this);

	public MainFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_main_footer, this, true);

		switchButton = (RotatableButton) findViewById(R.id.switch_button);
		appSettingButton = (RotatableButton) findViewById(R.id.app_setting);
		appSettingButton.setState(2);

		switchButton.setOnClickListener(new FlowToggleClickListener(this));

		appSettingButton
				.setOnClickListener(new OpenChangePolicyClickListener(this));
	}

	/**
	 * Re-registers as a state listener on every call. While the firewall proxy is not running, it
	 * starts a rotation of the switch button, and needAutoSwitch limits this to the first such
	 * refresh of this view.
	 */
	public final void refresh() {
		appSettingButton.setState(2);
		UiStateManager.addListener(this);
		if (!needAutoSwitch && !FireWallProxy.isRunning()) {
			needAutoSwitch = true;
			switchButton.startRotation(2000, 2);
		}
	}

	@Override
	public final void onStateChanged(int paramInt) {
		// Posts the new state as message 1 with the state in arg1, so the update runs on the
		// handler's looper thread whichever thread reported the change.
		handler.obtainMessage(1, paramInt, 0).sendToTarget();
	}

	/**
	 * Handles only request 65432 and returns true for it. RESULT_OK starts the firewall service
	 * with 1; any other result sets UI state 0.
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode) {
		switch (requestCode) {
		case 65432:
			if (resultCode == Activity.RESULT_OK) {
				com.google.android.gms.internal.CalmenixHelper.onVpnPermissionGranted(host);
				FireWallProxy.startFirewallService(host, 1);
			} else {
				com.google.android.gms.internal.CalmenixHelper.onVpnPermissionRefused(host);
				UiStateManager.setState(0);
			}
			return true;
		default:
			return false;
		}
	}

	public void setHost(Activity host) {
		this.host = host;
	}

}
