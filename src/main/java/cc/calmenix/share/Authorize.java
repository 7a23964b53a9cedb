package cc.calmenix.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.weibo.sdk.android.api.util.Util;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.DebugLog;

/**
 * Tencent Weibo sign-in page (OAuth 2 implicit grant in a WebView). When the page redirects to a
 * URL carrying access_token, the token values are stored where TencentWeiboShare and
 * ShareSessionManager read them, the share session is told, and the screen closes.
 */
public class Authorize extends Activity {
	static final String CLIENT_ID = "YOUR_TENCENT_WEIBO_APP_KEY";
	static final String REDIRECT_URI = "https://open.t.qq.com/cgi-bin/oauth2/default.html";

	WebView webView;
	Handler handler;
	Dialog loadingDialog;
	String authUrl;
	boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logLifecycle();
		handler = new AuthorizeHandler(this);
		authUrl = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=" + CLIENT_ID
				+ "&response_type=token&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&state=" + System.currentTimeMillis();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button close = new Button(this);
		close.setText(R.string.btn_text_close);
		close.setOnClickListener(new AuthorizeFinishListener(this));
		root.addView(close);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AuthorizePageClient(this));
		webView.setWebChromeClient(new AuthorizeChromeClient(this));
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		if (Util.a(this)) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.now_load));
			loadingDialog = progress;
			loadingDialog.show();
			webView.loadUrl(authUrl);
		} else {
			showDialog(4);
		}
	}

	/** Dialog 4: no network, with Retry (RetryClickListener) and Close (CloseClickListener). */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 4) {
			return new AlertDialog.Builder(this)
					.setMessage(R.string.common_msg_network_shutdown)
					.setPositiveButton(R.string.retry, new RetryClickListener(this))
					.setNegativeButton(R.string.btn_text_close, new CloseClickListener(this))
					.create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The token values come in the URL fragment (or query):
	 * access_token, expires_in, openid, openkey, refresh_token, name, nick.
	 */
	final void handleTokenUrl(String url) {
		isShow = true;
		int start = url.indexOf('#');
		if (start < 0) {
			start = url.indexOf('?');
		}
		Uri values = Uri.parse("http://localhost/?" + url.substring(start + 1));
		String token = values.getQueryParameter("access_token");
		String expiresIn = values.getQueryParameter("expires_in");
		ShareSessionManager session = ShareSessionManager.currentInstance();
		if (token == null || token.length() == 0 || expiresIn == null) {
			DebugLog.warn();
			if (session != null) {
				session.notifyShareFailure();
			}
			finish();
			return;
		}
		Util.saveSharePersistent(this, "ACCESS_TOKEN", token);
		Util.saveSharePersistent(this, "EXPIRES_IN", expiresIn);
		Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000));
		Util.saveSharePersistent(this, "OPEN_ID", values.getQueryParameter("openid"));
		Util.saveSharePersistent(this, "OPEN_KEY", values.getQueryParameter("openkey"));
		Util.saveSharePersistent(this, "REFRESH_TOKEN", values.getQueryParameter("refresh_token"));
		Util.saveSharePersistent(this, "NAME", values.getQueryParameter("name"));
		Util.saveSharePersistent(this, "NICK", values.getQueryParameter("nick"));
		if (session != null) {
			session.notifyShareSuccess();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
