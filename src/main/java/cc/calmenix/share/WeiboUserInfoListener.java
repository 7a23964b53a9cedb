/*
 * Handles the reply to the user-info request sent after a successful login. A JSON reply has its
 * "name" saved in PrefsStore under SINA_USER_NAME and is reported through onLaunched; a reply that
 * is not valid JSON, an SDK error and an I/O error are all reported through onCancelled. Binary
 * replies are ignored.
 */
package cc.calmenix.share;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import cc.calmenix.util.DebugLog;
import cc.calmenix.util.PrefsStore;

/**
 * 获取用户信息回调 事件
 * 
 */
final class WeiboUserInfoListener implements RequestListener {

	private WeiboShareHelper owner;

	WeiboUserInfoListener(WeiboShareHelper host) {
		super();
		owner = host;
	}

	@Override
	public final void onComplete(String str) {
		String userName = "";

		try {
			JSONObject obj = new JSONObject(str);
			// optString gives an empty string when "name" is absent, so an empty name is stored
			// and still reported through onLaunched.
			userName = obj.optString("name");

			new StringBuilder("show---onComplete---userName = ").append(userName);
			DebugLog.debug();
			PrefsStore store = PrefsStore.getInstance(owner.context);
			store.putString("SINA_USER_NAME", userName);

			if(owner.callback != null)
				owner.callback.onLaunched(1);
		} catch (JSONException e) {
			// On a reply that can't be parsed, nothing is stored and it is reported as cancelled.
			DebugLog.warn();
			if(owner.callback != null)
				owner.callback.onCancelled(1);
		}
	}

	@Override
	public final void onError(WeiboException e) {
		new StringBuilder("WeiboException---e = ").append(e.getMessage());
		DebugLog.debug();

		if(owner.callback != null)
			owner.callback.onCancelled(1);
	}

	@Override
	public final void onIOException(IOException e) {
		new StringBuilder("onIOException---e = ").append(e.getMessage());
		DebugLog.debug();

		// Unlike the share listener, an I/O error here is reported the same way as an SDK error.
		if(owner.callback != null)
			owner.callback.onCancelled(1);
	}

	@Override
	public final void onComplete4binary(ByteArrayOutputStream bos) {
	}
}
