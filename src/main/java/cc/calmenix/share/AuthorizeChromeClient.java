/*
 * Chrome client for the authorization web view that logs every page-load progress update; it keeps
 * no reference to the Authorize it receives.
 */
package cc.calmenix.share;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cc.calmenix.util.DebugLog;

final class AuthorizeChromeClient extends WebChromeClient {

	AuthorizeChromeClient(Authorize authorize) {
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		new StringBuilder("newProgress:").append(newProgress).append("..");
		DebugLog.debug();
	}
}
