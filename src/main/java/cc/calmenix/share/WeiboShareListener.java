/*
 * Maps the outcome of a status upload to the helper's listener: a reply goes to onSucceeded, an
 * SDK error to onFailed and an I/O error to onRetry, each with code 1 and only when the listener
 * is non-null; binary replies are ignored.
 */
package cc.calmenix.share;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import cc.calmenix.util.DebugLog;

/**
 * 微博分享回调类
 * 
 */
final class WeiboShareListener implements RequestListener {

	private WeiboShareHelper owner;

	WeiboShareListener(WeiboShareHelper host) {
		super();
		owner = host;
	}

	@Override
	public final void onComplete(String str) {
		new StringBuilder("onComplete---str = ").append(str);
		DebugLog.debug();

		if(owner.callback != null)
			owner.callback.onSucceeded(1);
	}

	@Override
	public final void onError(WeiboException e) {
		new StringBuilder("onError---e = ").append(e.getMessage());
		DebugLog.debug();

		if(owner.callback != null)
			owner.callback.onFailed(1);
	}

	@Override
	public final void onIOException(IOException e) {
		new StringBuilder("onIOException---e = ").append(e.getMessage());
		DebugLog.debug();

		// An I/O failure is routed to onRetry, kept apart from the onFailed used for SDK errors.
		if(owner.callback != null)
			owner.callback.onRetry(1);
	}

	@Override
	public final void onComplete4binary(ByteArrayOutputStream bos) {
	}
}
