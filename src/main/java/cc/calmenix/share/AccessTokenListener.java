package cc.calmenix.share;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import cc.calmenix.util.DebugLog;
import cc.calmenix.util.PrefsStore;

/**
 * Reply of the authorization-code exchange (oauth2/access_token): stores the token as
 * WeiboAuthCallback does and continues with the user info; failures report cancelled with code 1.
 */
final class AccessTokenListener implements RequestListener {

	private WeiboShareHelper owner;

	AccessTokenListener(WeiboShareHelper host) {
		super();
		owner = host;
	}

	@Override
	public final void onComplete(String str) {
		DebugLog.debug();
		try {
			JSONObject obj = new JSONObject(str);
			String token = obj.optString("access_token");
			String uid = obj.optString("uid");
			WeiboShareHelper.accessToken = new Oauth2AccessToken(token, obj.optString("expires_in"));
			if (WeiboShareHelper.accessToken.isSessionValid()) {
				PrefsStore store = PrefsStore.getInstance(owner.context);
				store.putString("SINA_ACCESS_TOKEN", token);
				store.putString("SINA_UID", uid);
				store.putLong("SINA_EXPIRES_TIME", WeiboShareHelper.accessToken.getExpiresTime());
				store.putString("SINA_REMIND_IN", obj.optString("remind_in"));
				owner.getUserInfo(Long.parseLong(uid));
				return;
			}
		} catch (JSONException e) {
			DebugLog.warn();
		} catch (NumberFormatException e) {
			DebugLog.warn();
		}
		if (owner.callback != null)
			owner.callback.onCancelled(1);
	}

	@Override
	public final void onError(WeiboException e) {
		DebugLog.debug();
		if (owner.callback != null)
			owner.callback.onCancelled(1);
	}

	@Override
	public final void onIOException(IOException e) {
		DebugLog.debug();
		if (owner.callback != null)
			owner.callback.onCancelled(1);
	}

	@Override
	public final void onComplete4binary(ByteArrayOutputStream bos) {
	}
}
