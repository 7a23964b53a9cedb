/*
 * Retry button listener: when Util.a accepts the Authorize screen it reloads authUrl in the web
 * view; otherwise it posts message 100 so AuthorizeHandler shows dialog 4.
 */
package cc.calmenix.share;

import android.content.DialogInterface;
import android.os.Message;

import com.tencent.weibo.sdk.android.api.util.Util;

final class RetryClickListener implements DialogInterface.OnClickListener {

	private Authorize authorize;
	
	RetryClickListener(Authorize authorize) {
		this.authorize = authorize;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (Util.a(authorize)) {
			authorize.webView.loadUrl(authorize.authUrl);
		} else {
			Message msg = Message.obtain();
			msg.what = 100;
			authorize.handler.sendMessage(msg);
		}
	}
}
