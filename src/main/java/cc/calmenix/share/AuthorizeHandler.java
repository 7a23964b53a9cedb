/*
 * Handler that reacts to message code 100, which RetryClickListener sends, by showing dialog 4 on
 * the Authorize screen; other codes are ignored.
 */
package cc.calmenix.share;

import android.os.Handler;
import android.os.Message;

final class AuthorizeHandler extends Handler {
	private Authorize authorize;
	
	AuthorizeHandler(Authorize authorize) {
		this.authorize = authorize;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100:
			authorize.showDialog(4);
			break;
		default:
			break;
		}
	}
}
