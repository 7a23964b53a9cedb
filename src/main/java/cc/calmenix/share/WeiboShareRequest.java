/*
 * Builds Weibo API requests and runs them asynchronously, reporting to the caller's
 * RequestListener. Each request carries the access token read once from the OAuth token at
 * construction. getUserInfo fetches a user by uid with GET; uploadStatus posts a status and a
 * picture with POST.
 */
package cc.calmenix.share;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

public final class WeiboShareRequest {
	private Oauth2AccessToken oauthToken;
	private String accessToken;

	public WeiboShareRequest(Oauth2AccessToken oauthToken) {
		this.oauthToken = oauthToken;
		if (this.oauthToken != null) {
			accessToken = this.oauthToken.b();
		}
	}

	private void requestWeibo(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		params.a("access_token", accessToken);
		AsyncWeiboRunner.a(url, params, httpMethod, listener);
	}

	public final void getUserInfo(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.a("uid", uid);
		requestWeibo("https://api.weibo.com/2/users/show.json", params, "GET", listener);
	}

	public final void uploadStatus(String status, String url, String lat, String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.a("status", status);
		params.a("pic", url);
		// Longitude and latitude are added only when non-empty, while status and pic are always
		// set.
		if (!TextUtils.isEmpty(lon)) {
			params.a("long", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			params.a("lat", lat);
		}
		requestWeibo("https://upload.api.weibo.com/2/statuses/upload.json", params, "POST", listener);
	}

}
