/*
 * Hosts the main screen: a banner, a content view that lists apps, and a footer view with the
 * firewall switch. Both views are wired to this activity and to app, VPN and UI-state events.
 * Registrations are paired across the lifecycle: the content view's package listener runs from
 * onCreate to onDestroy, and the VPN receiver and the footer's state listener (added by its
 * refresh) from onResume to onPause.
 */
package cc.calmenix.ui.firewall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.network.action.DownloadUpdateAction;
import cc.calmenix.pay.AutoAccountTask;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.system.Refreshable;
import cc.calmenix.system.VpnServiceChangedReceiver;
import cc.calmenix.ui.CalmenixBanner;
import cc.calmenix.ui.state.UiStateManager;
import cc.calmenix.update.UpdateStore;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.TelephonyInfo;

/**
 * Main activity.
 * Displays the app list and the firewall switch.
 */
public class MainActivity extends Activity implements Refreshable {

	private MainContentView contentView;
	private MainFooterView footerView;
	private VpnServiceChangedReceiver vpnReceiver;

	/**
	 * Called through Refreshable; it only restarts the content view's refresh timer and does not
	 * reload the list.
	 */
	@Override
	public final void refresh() {
		contentView.restartTimer();
	}

	private AutoAccountTask paymentTask = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results go only to the footer, which handles the VPN permission request.
		if (footerView.handleActivityResult(requestCode, resultCode)) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.trace();
		super.onCreate(savedInstanceState);

		if (!AppPrefs.isLaunchV7(this)) {
			finish();
		}

		setContentView(R.layout.activity_main);

		final CalmenixBanner header = (CalmenixBanner) findViewById(R.id.header_view);
		header.setDelegation(this);
		header.setBackEnabled(true);
		header.showShareButton();
		header.setShareFrom(2);
		header.setTitle(R.string.flow_control);
		header.setSubTitle(R.string.sub_flow_control);

		contentView = (MainContentView) findViewById(R.id.content_view);
		// Hosts must be set before onResume, because the content view's loadApps checks
		// host.isFinishing.
		contentView.setHost(this);
		footerView = (MainFooterView) findViewById(R.id.footer_view);
		footerView.setHost(this);

		vpnReceiver = new VpnServiceChangedReceiver(this);

		TelephonyInfo.initialize(this);

		// A pending update found in UpdateStore starts its download at launch.
		if (UpdateStore.hasPendingUpdate(this)) {
			DownloadUpdateAction.sendDownloadUpdate(this);
		}

		AppManager.getInstance(contentView.getContext()).addListener(
				contentView);

		paymentTask = new AutoAccountTask(this);
		paymentTask.execute(new Void[0]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.trace();

		AppManager.getInstance(contentView.getContext()).removeListener(
				contentView);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(vpnReceiver);
		UiStateManager.removeListener(footerView);

		contentView.stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		vpnReceiver.register(this);
		footerView.refresh();
		contentView.refresh();
	}
}
