/*
 * Handler that hides the package prompt float window, using the notifier's context, when it gets
 * message code 1; other codes are ignored.
 */
package cc.calmenix.ui.help;

import android.os.Handler;
import android.os.Message;

import cc.calmenix.network.misc.FloatWindowManager;

final class NotifyHandler extends Handler {

	private PackageFrontNotify notifier;

	NotifyHandler(PackageFrontNotify notifier) {
		super();
		this.notifier = notifier;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			FloatWindowManager.hidePackagePrompt(notifier.getContext());
			break;
		default:
			break;
		}
	}
}
