/*
 * Web view client that passes any URL containing access_token to Authorize.handleTokenUrl while
 * isShow is false, and cancels the loading dialog when a page finishes.
 */
package cc.calmenix.share;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.calmenix.util.DebugLog;

final class AuthorizePageClient extends WebViewClient {
	private Authorize authorize;

	AuthorizePageClient(Authorize authorize) {
		this.authorize = authorize;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		new StringBuilder("backurl:").append(url)
				.append(", index:").append(url.indexOf("access_token"))
				.append(", isShow:").append(authorize.isShow);
		DebugLog.debug();
		// The same test runs in shouldOverrideUrlLoading, so a token URL is caught by whichever
		// callback sees it first.
		if (url.indexOf("access_token") != -1 && !authorize.isShow) {
			authorize.handleTokenUrl(url);
		}
		try{
		if (authorize.loadingDialog != null && authorize.loadingDialog.isShowing()) {
			authorize.loadingDialog.cancel();
		}
		}catch(IllegalArgumentException e){
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.indexOf("access_token") != -1 && !authorize.isShow) {
			authorize.handleTokenUrl(url);
		}
		// Returning false lets the web view load every URL itself, token URLs included.
		return false;
	}

}
