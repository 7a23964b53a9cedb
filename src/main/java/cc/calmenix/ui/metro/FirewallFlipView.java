/*
 * Tile view for the firewall: it binds the start button and status labels, shows the block count
 * and traffic while the firewall runs, and opens the main firewall screen on tap. Starting goes
 * through startFirewall, which either starts the service in mode 1 or opens the guide activity.
 * updateState mirrors the global state and starts the firewall once after a version change.
 */
package cc.calmenix.ui.metro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.custom_control.RotatableButton;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.ui.firewall.MainActivity;
import cc.calmenix.ui.guide.GuideActivity;
import cc.calmenix.ui.state.FirewallStateViews;
import cc.calmenix.update.UpdateStore;
import cc.calmenix.util.AppUtils;

public final class FirewallFlipView extends FlipView {

	private TextView blockCountText;
	private TextView flowText;
	private RelativeLayout startMsgContainer;
	/**
	 * Package-visible so FirewallClickListener can set the text and drive the button.
	 */
	TextView descText;
	RotatableButton startButton;

	public FirewallFlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void refreshBlockInfo() {
		if (FireWallProxy.isRunning()) {
			startMsgContainer.setVisibility(View.VISIBLE);
			// The total count is formatted into the block-count string resource, and the traffic
			// is formatted as a file size.
			blockCountText.setText(String.format(getResources().getString(R.string.square_fw_block_count), AppManager.getInstance(getContext()).getTotalCount()));
			flowText.setText("" + AppUtils.formatFileSize(AppManager.getInstance(getContext()).getTotalBytes()));
		} else {
			startMsgContainer.setVisibility(View.GONE);
		}
	}

	final void startFirewall() {
		Activity host = getHostActivity();
		if (host != null) {
			// Without the AppPrefs.isLaunchV7 flag set, the guide activity opens instead of the
			// service starting.
			if (AppPrefs.isLaunchV7(host))
				FireWallProxy.startFirewallService(host, 1);
			else
				host.startActivity(new Intent(host, GuideActivity.class));
		}
	}

	@Override
	protected final void refreshContent() {
		refreshBlockInfo();
	}

	public final void updateState(int globalState) {
		FirewallStateViews.setFirewallButtonState(startButton, globalState);
		FirewallStateViews.setFirewallStateText(descText, globalState);
		// Unlike the acceleration tile, this automatic start does not check start conditions
		// first; clearing the stored previous version makes it run once.
		if (UpdateStore.checkVersionChange(appContext)) {
			UpdateStore.clearPreviousVersion(appContext);
			startFirewall();
		}
	}

	@Override
	protected final void bindViews(View view) {
		view.findViewById(R.id.stop_msg);
		startMsgContainer = (RelativeLayout) view.findViewById(R.id.start_msg_container);
		blockCountText = (TextView) view.findViewById(R.id.square_fw_block);
		flowText = (TextView) view.findViewById(R.id.square_fw_flow);
		descText = (TextView) view.findViewById(R.id.fw_desc);
		startButton = (RotatableButton) view.findViewById(R.id.square_firewall_start);
		startButton.setOnClickListener(new FirewallClickListener(this));

	}

	@Override
	protected final void launchTarget() {
		Activity host = getHostActivity();
		if (host != null)
			host.startActivity(new Intent(host, MainActivity.class));
	}

	public final void refreshOnResume() {
		refreshBlockInfo();
	}
}
