/*
 * Asks the update server on a background thread whether a newer version exists. If one does, it
 * stores the version through UpdateStore and reports the result to the listener on the UI thread.
 * The static lock, checkPending and lastCheckTime are shared by all instances, so a check runs
 * only when one is pending or more than two hours have passed since the last accepted response.
 */
package cc.calmenix.update;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.pay.PayParams;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import com.google.android.gms.internal.CalmenixHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker extends AsyncTask<Void, Void, Boolean> {

	private static final Object lock = new Object();
	private static boolean checkPending = true;
	/**
	 * 2 * 3600 * 1000 = 7,200,000 ms, two hours.
	 */
	private static final Long CHECK_INTERVAL_MS = 2 * 3600 * 1000L;
	private static Long lastCheckTime = 0L;
	private String currentVersion;
	private Context context = null;
	private WeakReference<UpdateListener> listener = null;
	/**
	 * Stays -4 when no JSON response arrives, and the finally block counts that as a failure.
	 */
	private int statusCode;

	public UpdateChecker(Context context) {
		this.context = context.getApplicationContext();
		AppUtils.getPackageName(context);
		currentVersion = AppUtils.getVersionName(context);
		statusCode = -4;
		String msg = "Current Version:" + currentVersion;
		DebugLog.debug();
	}

	public static void resetCheck() {
		synchronized (lock) {
			checkPending = true;
			lastCheckTime = 0L;
		}
	}

	private Boolean doCheck() {
		// 是否需要检查版本
		if (!isCheckDue()) {
			return false;
		}
		if (!NetworkStatus.isNetworkConnected(context)) {
			return false;
		}
		// Cleared before the request so that a concurrent instance sees no pending check while
		// this one is in flight. The finally block re-arms it on failure.
		synchronized (lock) {
			checkPending = false;
		}
		boolean newer = false;
		String request = PayParams.buildInfoParams(context);
		if (TextUtils.isEmpty(request)) {
			DebugLog.warn();
			return false;
		}
		HttpRequest connection = new HttpRequest(context,
				UrlConfig.updateUrl, null, false);
		connection.setBody(request);
		connection.setPost(true);
		connection.execute(); // 这里是同步操作
		JSONObject unauth = connection.getJsonResponse();
		try {
			if (unauth != null) {
				statusCode = unauth.getInt("s");
				String msg = "Update status:" + statusCode;
				DebugLog.debug();
				if (statusCode == 1) { // 不需要升级处理
					newer = false;
				} else if (!CalmenixHelper.isOk(statusCode)) {
					newer = false;
				} else {
					String versionName = unauth.getString("v");
					if (UpdateStore.isNewerVersion(context, versionName)) {
						UpdateStore.savePreviousVersion(context);
						UpdateInfo updateInfo = new UpdateInfo(unauth);
						UpdateStore.saveUpdateInfo(context, updateInfo);
						newer = true;
					} else {
						newer = false;
					}
				}
			}
		} catch (JSONException e) {
			DebugLog.logException();
		} finally {
			// Only statuses 0, 1, 101 and 102 count as a finished check and restart the interval.
			// Any other code re-arms checkPending so the next instance retries, including the
			// initial -4 or a status left unread because of a JSON error.
			synchronized (lock) {
				if (statusCode != 0 && statusCode != 1 && statusCode != 101
						&& statusCode != 102) {
					String msg = "Update ErrorCode:" + statusCode;
					DebugLog.warn();
					checkPending = true;
				} else {
					lastCheckTime = System.currentTimeMillis();
				}
			}
		}
		return newer;
	}

	private static Boolean isCheckDue() {
		synchronized (lock) {
			Long now = System.currentTimeMillis();
			if (checkPending) {
				return true;
			} else if (now - lastCheckTime > CHECK_INTERVAL_MS) {
				checkPending = true;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Only the first listener is kept. It is held weakly, so onPostExecute skips the call if the
	 * listener has been collected.
	 */
	public final void setListener(UpdateListener listener) {
		if (this.listener == null) {
			this.listener = new WeakReference<UpdateListener>(listener);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return doCheck();
	}

	@Override
	protected void onPostExecute(Boolean hasUpdate) {
		UpdateListener localListener = null;
		if (listener != null) {
			localListener = listener.get();
		}
		if (localListener != null) {
			localListener.onResult(hasUpdate);
		}
	}
}
