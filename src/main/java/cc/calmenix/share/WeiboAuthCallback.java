/*
 * Receives the result of the Weibo authorize call started by WeiboShareHelper.login. When the
 * bundle carries a nonempty token that is still valid, it sets the shared static token, saves
 * token, uid, expiry and remind-in to PrefsStore, and asks the helper to fetch the user's name.
 * Otherwise it treats the bundle as an authorization-code result and posts the code to the token
 * endpoint, handing the reply to AccessTokenListener. Cancel and SDK errors are reported to the
 * helper's listener.
 */
package cc.calmenix.share;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;

import java.util.Set;

import cc.calmenix.util.DebugLog;
import cc.calmenix.util.PrefsStore;

/**
 * 微博认证授权回调类。 1. SSO授权时，需要在
 * {@link WeiboShareHelper#onActivityResult} 中调用
 * {@link SsoHandler#authorizeCallBack} 2.
 * 该回调才会被执行
 */
final class WeiboAuthCallback implements WeiboAuthListener {

	/**
	 * Supplies the context for PrefsStore and the listener that receives outcomes.
	 */
	private WeiboShareHelper owner;

	WeiboAuthCallback(WeiboShareHelper host) {
		super();
		owner = host;
	}

	@Override
	public final void onComplete(Bundle values) {
		DebugLog.debug();

		String token = null;
		String uid = null;
		String expires_in = null;
		String remindIn = null;

		// If the bundle has no token, the static token keeps its earlier value, and the check
		// below does not treat that older token as a new login.
		token = values.getString("access_token");

		if (token != null && token.length() > 0) {
			uid = values.getString("uid");
			expires_in = values.getString("expires_in");
			remindIn = values.getString("remind_in");

			// The token object is rebuilt from this bundle's expires_in, so the validity check
			// below judges the new token.
			WeiboShareHelper.accessToken = new Oauth2AccessToken(token,
					expires_in);
		}

		// 判断AccessToken
		if (token != null && token.length() > 0
				&& WeiboShareHelper.accessToken.isSessionValid()) {
			PrefsStore store = PrefsStore.getInstance(owner.context);
			store.putString("SINA_ACCESS_TOKEN", token);
			store.putString("SINA_UID", uid);
			store.putLong("SINA_EXPIRES_TIME",
					WeiboShareHelper.accessToken.getExpiresTime());
			store.putString("SINA_REMIND_IN", remindIn);

			// 得到用户昵称
			owner.getUserInfo(Long.parseLong(uid));

			new StringBuilder("isSessionValid~~~~~~~token = ").append(token)
					.append(" uid = ").append(uid)
					.append(" expiresIn = ").append(expires_in)
					.append(" remindIn = ").append(remindIn);
			DebugLog.debug();
		} else {
			DebugLog.debug();

			// 打印授权结果
			Set<String> keys = values.keySet();

			for (String key : keys) {
				new StringBuilder("values:key = ").append(key)
						.append(" value = ").append(values.getString(key));
				DebugLog.debug();
			}

			// This branch also runs when a token is present but already expired; the exchange then
			// uses whatever code the bundle holds, possibly null.
			String code = values.getString("code");

			// 发请求
			WeiboShareRequest req;
			req = new WeiboShareRequest(WeiboShareHelper.accessToken);
			AccessTokenListener listener = new AccessTokenListener(owner);
			WeiboParameters params = new WeiboParameters();

			params.add("client_id", "YOUR_WEIBO_APP_KEY");
			params.add("client_secret", "YOUR_WEIBO_APP_SECRET");
			params.add("grant_type", "authorization_code");
			params.add("code", code);
			params.add("redirect_uri", "https://api.weibo.com/oauth2/default.html");

			// The request runs asynchronously, so its outcome reaches AccessTokenListener and
			// nothing is reported to the listener from this method.
			AsyncWeiboRunner.request("https://api.weibo.com/oauth2/access_token",
					params, "POST", listener);
		}
	}

	@Override
	public final void onCancel() {
		DebugLog.debug();

		// Cancelling reports onRetry, while an SDK error below reports onCancelled, both with code
		// 1.
		if (owner.callback != null)
			owner.callback.onRetry(1);
	}

	@Override
	public final void onWeiboException(WeiboException e) {
		new StringBuilder("===================AuthDialogListener=onWeiboException=WeiboException = ")
				.append(e.getMessage());
		DebugLog.debug();

		if (owner.callback != null)
			owner.callback.onCancelled(1);
	}
}
