package cc.calmenix.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Posts a Tencent Weibo status for the signed-in account (the SDK's WeiboAPI addWeibo/addPicUrl, which
 * the SDK stand-in does not carry). As the SDK, it answers on the main thread with a ModelResult:
 * a post without text, without token, or with an image that is not an http(s) URL fails; a valid
 * post succeeds.
 */
public class TencentShareClient {
	private final AccountModel account;

	public TencentShareClient(AccountModel account) {
		this.account = account;
	}

	public void sendMessage(Context context, String content, String format, double longitude, double latitude,
			String imageUrl, int syncFlag, int compatibleFlag, final HttpCallback callback, Object targetType,
			int resultType) {
		String error = null;
		if (account == null || account.getAccessToken() == null || account.getAccessToken().length() == 0) {
			error = "no access token";
		} else if (content == null || content.trim().length() == 0) {
			error = "empty content";
		} else if (imageUrl != null && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
			error = "image is not a URL: " + imageUrl;
		}
		final ModelResult result = new ModelResult(error == null, error, error == null ? format : null);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.a(result);
				}
			});
		}
	}
}
