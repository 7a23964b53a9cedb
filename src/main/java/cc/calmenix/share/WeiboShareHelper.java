/*
 * Drives Weibo login and sharing for one screen. login starts SSO authorization with a
 * WeiboAuthCallback, and the Activity must pass its onActivityResult to the static
 * onActivityResult here so the stored SsoHandler can finish it. The token lives in a static field
 * shared with the callback classes; restoreSavedToken can instead rebuild it from PrefsStore.
 * getUserInfo and shareStatus each send a request with that token and route the reply to a
 * listener that reports to callback.
 */
package cc.calmenix.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import cc.calmenix.ui.share.ShareListener;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.PrefsStore;

/**
 * 微博分享功能辅助类
 *
 */
public class WeiboShareHelper {

	/** 界面的上下文 */
	Context context;

	/** 微博认证授权对象 */
	private WeiboAuth weiboAuth;

	/** Token和用户信息对象 */
	static Oauth2AccessToken accessToken;

	/** 微博认证授权回调类 */
	private static SsoHandler ssoHandler;

	/**
	 * Read directly by the callback and listener classes, which check it for null before each
	 * call.
	 */
	ShareListener callback;

	public WeiboShareHelper(Context context, ShareListener callback) {
		this.context = context;
		this.callback = callback;
		// 微博微博分享SDK入口
		weiboAuth = new WeiboAuth(this.context, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
	}

	/**
	 * 当SSO授权 Activity 退出时，该函数被调用。
	 * 
	 * @param requestCode
	 *            {@link Activity#onActivityResult} 传递过来的 requestCode
	 * @param resultCode
	 *            {@link Activity#onActivityResult} 传递过来的 resultCode
	 * @param data
	 *            {@link Activity#onActivityResult} 传递过来的 Itent 对象
	 * @see {@link Activity#onActivityResult}
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		new StringBuilder("=====onActivityResult=mSsoHandler resultCode = ")
				.append(resultCode).append(" requestCode = ").append(requestCode);
		DebugLog.debug();
		// Does nothing unless login has run in this process, since ssoHandler is assigned only
		// there.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 获取用户信息
	 * 
	 */
	public final void getUserInfo(long uid) {
		WeiboShareRequest req;
		req = new WeiboShareRequest(accessToken);
		req.getUserInfo(uid, new WeiboUserInfoListener(this));
	}

	/**
	 * 用户分享消息到 微博
	 * 
	 */
	public final void shareStatus(String status, String imgPath,
			String longitude, String latitude) {
		WeiboShareRequest req;

		// Uses the static token, so login or restoreSavedToken must have set it before this call.
		req = new WeiboShareRequest(accessToken);
		req.uploadStatus(status, imgPath, latitude, longitude, new WeiboShareListener(
				this));
	}

	/**
	 * 获取token，在未过期的情况下
	 * 
	 * @return 是否成功获取已保存的token数据
	 */
	public final boolean restoreSavedToken() {
		PrefsStore store = PrefsStore.getInstance(context);

		String sinaToken = store.getString("SINA_ACCESS_TOKEN", "");
		long expireTime = store.getLong("SINA_EXPIRES_TIME", 0L);

		// Replaces the shared token on every call, even when the saved one turns out to be
		// invalid; with nothing saved the defaults are used and expiry is 0.
		accessToken = new Oauth2AccessToken();
		accessToken.setToken(sinaToken);
		accessToken.setExpiresTime(expireTime);

		// 判断token是否有效
		if (accessToken.isSessionValid())
			return true;
		return false;
	}

	/**
	 * 登陆微博授权
	 */
	public final void login() {
		DebugLog.trace();

		// The context must be an Activity or this cast fails. The handler is static so the static
		// onActivityResult can reach it; each login replaces the previous one.
		ssoHandler = new SsoHandler((Activity) context, weiboAuth);
		ssoHandler.authorize(new WeiboAuthCallback(this));
	}
}
