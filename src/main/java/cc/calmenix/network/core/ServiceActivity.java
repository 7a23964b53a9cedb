package cc.calmenix.network.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.common.VpnPrepareCallback;

/**
 * A window-less host that asks for VPN consent and starts the firewall (start type 1, from boot)
 * or the accelerator (start type 2). FireWallProxy finishes it when no dialog is needed.
 */
public class ServiceActivity extends Activity implements VpnPrepareCallback {
	public static final String EXTRA_START_TYPE = "start_type";

	private boolean dialogShown = false;

	public static void launch(Context context, int startType) {
		Intent intent = new Intent(context, ServiceActivity.class);
		intent.putExtra(EXTRA_START_TYPE, startType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mode = getIntent().getIntExtra(EXTRA_START_TYPE, 1) == 2 ? 2 : 1;
		FireWallProxy.requestVpnPermission(this, mode);
	}

	@Override
	public void onPrepareResult(boolean granted) {
		dialogShown = granted;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (dialogShown && resultCode == RESULT_OK) {
			FireWallProxy.startFirewallService(this, requestCode == 65433 ? 2 : 1);
		}
		finish();
	}
}
