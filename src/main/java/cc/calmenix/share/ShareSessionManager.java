/*
 * Holds one process-wide share session that carries a ShareListener, and checks a saved
 * authorization time against the clock. getInstance creates the session on its first call only, so
 * a listener passed on a later call is ignored until reset clears the instance; currentInstance
 * returns whatever is held, which may be null. The notify methods forward an outcome to the held
 * listener and do nothing when that listener is null.
 */
package cc.calmenix.share;

import android.content.Context;

import com.tencent.weibo.sdk.android.api.util.Util;

import cc.calmenix.ui.share.ShareListener;
import cc.calmenix.util.DebugLog;

public class ShareSessionManager {
	private static ShareSessionManager instance = null;
	private ShareListener callback = null;

	private ShareSessionManager(ShareListener cb) {
		callback = cb;
	}

	/**
	 * The listener argument is used only when no instance exists yet; otherwise the existing
	 * instance keeps its original listener.
	 */
	public static synchronized ShareSessionManager getInstance(ShareListener cb) {
		if (instance == null)
			instance = new ShareSessionManager(cb);
		return instance;
	}

	public static synchronized void reset() {
		if (instance != null)
			instance = null;
	}

	/**
	 * Adds the stored authorization time and lifetime and compares the sum with the current epoch
	 * seconds. Example: time 1000 and lifetime 600 give 1600; at 1601 the sum is smaller, so true;
	 * at 1600 the strict check gives false. If either value is missing the result is false; a
	 * value that does not parse gives true.
	 */
	public static boolean isTokenExpired(Context context) {
		boolean expired = true;
		String time = Util.getSharePersistent(context, "AUTHORIZETIME");
		String expire = Util.getSharePersistent(context, "EXPIRES_IN");
		long nowtime = System.currentTimeMillis() / 1000;
		if (expire != null && time != null) {
			try {
				if (Long.valueOf(time) + Long.valueOf(expire) < nowtime) {
					return expired;
				}
			} catch (NumberFormatException e) {
				return expired;
			}
		}
		return false;
	}

	public static synchronized ShareSessionManager currentInstance() {
		return instance;
	}

	public final void notifyShareSuccess() {
		DebugLog.trace();
		if (callback != null) {
			callback.onLaunched(2);
		}
	}

	public final void notifyShareFailure() {
		DebugLog.trace();
		if (callback != null) {
			callback.onCancelled(2);
		}
	}
}
