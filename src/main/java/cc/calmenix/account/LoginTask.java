/*
 * Logs in with a username and password: run posts them with the device session key as JSON to the
 * base URL. On an ok status it saves flow, account type and key, then the username if the server
 * echoes it back. As in BindTask, preExecute calls onBound, and postExecute reports onDone when
 * loggedIn was set or onError with result.
 */
package cc.calmenix.account;

import android.content.Context;
import android.text.TextUtils;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.task.TaskFinishCallback;
import cc.calmenix.task.TaskStartCallback;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import com.google.android.gms.internal.CalmenixHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginTask implements TaskStartCallback, TaskFinishCallback, Runnable {
	private Context context;
	private int result = 255;
	private String username;
	private String password;
	private boolean loggedIn = false;
	private WeakReference<LoginListener> listener;
	
	public LoginTask(Context ctx) {
		context = ctx.getApplicationContext();
	}
	
	public void setCredentials(String u, String p) {
		username = u;
		password = p;
	}
	
	@Override
	public void preExecute() {
		LoginListener l;
		if (listener != null) {
			l = listener.get();
			if (l == null) {
				return;
			} else {
				l.onBound();
			}
		}
	}
	
	@Override
	public void postExecute() {
		LoginListener l;
		if (listener != null) {
			l = listener.get();
			if (l == null) {
				return;
			} else {
				if (loggedIn) {
					l.onDone();
				} else {
					l.onError(result);
				}
			}
		}
	}

	@Override
	public void run() {
		// Same guard order and codes as BindTask: -4, then 24, then 103. The empty check also
		// means username is non-null at the equals call below.
		if (!NetworkStatus.isNetworkConnected(context)) {
			result = -4;
			return;
		}
		if (!AccountGenerator.getInstance(context).isRegistered()) {
			result = 24;
			return;
		}
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			result = 103;
			return;
		}
		JSONObject json = new JSONObject();
		String post;
		try {
			// The session key goes under "i" here, where BindTask uses "t".
			json.put("i", AccountGenerator.getInstance(context).getSessionKey());
			json.put("u", username);
			json.put("p", password);
			post = "o=" + json.toString();
		} catch (JSONException e) {
			DebugLog.exception();
			return;
		}
		HttpRequest req = new HttpRequest(context, UrlConfig.baseUrl, null, false);
		req.prepare();
		req.setPostData(post);
		req.setUsePost(true);
		req.execute();
		JSONObject resp = req.getResponseJson();
		if (resp == null) {
			result = 255;
			return;
		}
		
		try {
			result = resp.getInt("s");
			if (CalmenixHelper.isOk(result)) {
				String u = resp.getString("n");
				String key = resp.getString("i");
				// Flow, account type and a non-empty key are saved before the username check, so
				// they persist even when that check sets -5.
				DaoManager.getInstance(context).getAccountInfoDao().setFlow(resp.getLong("f"));
				DaoManager.getInstance(context).getAccountInfoDao().setAccountType(resp.getInt("a"));
				if (!TextUtils.isEmpty(key)) {
					DaoManager.getInstance(context).getSystemInfoDao().setKey(key);					
				}
				// An empty or differing returned name yields -5 with loggedIn false, so
				// postExecute calls onError(-5).
				if (TextUtils.isEmpty(u) || !username.equals(u)) {
					new StringBuilder("client username ").append(username)
																							.append(" json username").append(u);
					DebugLog.info();
					result = -5;
				} else {
					AppPrefs.setUsername(context, u);
					loggedIn = true;
				}
			}
		} catch (JSONException e) {
			DebugLog.exception();
		}
	}

	/**
	 * Null is ignored; the listener is held weakly and skipped once collected.
	 */
	public void setListener(LoginListener l) {
		if (l != null) {
			listener = new WeakReference<LoginListener>(l);
		}
	}
}
