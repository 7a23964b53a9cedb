/*
 * Binds the registered device session to a username and password by posting them as JSON to the
 * bind URL, then stores the returned account data locally. preExecute notifies the listener at
 * start. run does the blocking network work and sets result and loggedIn, and postExecute reads
 * those two fields to report onDone or onError. The listener is held weakly, so one that has been
 * collected receives nothing.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BindTask implements TaskStartCallback, TaskFinishCallback, Runnable {
	private Context context;
	/**
	 * Starts at 255, so any exit from run that sets no other code, such as a JSON build failure,
	 * is reported as 255.
	 */
	private int result = 255;
	private String username;
	private String password;
	private boolean loggedIn = false;
	private WeakReference<ResultListener> listener;
	
	public BindTask(Context ctx) {
		context = ctx.getApplicationContext();
	}
	
	public void setCredentials(String u, String p) {
		username = u;
		password = p;
	}
	
	@Override
	public void preExecute() {
		ResultListener l;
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
		ResultListener l;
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

	/**
	 * Guards run in order: no network gives -4, an unregistered device 24, and an empty username
	 * or password 103; each returns before any request is sent.
	 */
	@Override
	public void run() {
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
			json.put("t", AccountGenerator.getInstance(context).getSessionKey());			
			json.put("u", username);
			json.put("p", password);
			post = "o=" + json.toString();
		} catch (JSONException e) {
			DebugLog.exception();
			return;
		}
		HttpRequest req = new HttpRequest(context, UrlConfig.bindUrl, null, false);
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
			// The status is stored before the rest is parsed. A missing field later on leaves
			// earlier writes in place and loggedIn false, so onError receives this status.
			result = resp.getInt("s");
			if (CalmenixHelper.isOk(result)) {
				String un = resp.getString("n");
				// A returned name that differs from the requested one (e.g. sent "ann" but got
				// "bob") becomes code 103, and nothing is stored.
				if (!un.equals(username)) {
					new StringBuilder("bind error name:").append(un).append(", expected:").append(username);
					DebugLog.error();
					result = 103;
					return;
				}
				AppPrefs.setUsername(context, un);
				DaoManager.getInstance(context).getAccountInfoDao().setFlow(resp.getLong("f"));
				DaoManager.getInstance(context).getAccountInfoDao().setAccountType(resp.getInt("a"));
				DaoManager.getInstance(context).getSystemInfoDao().setKey(resp.getString("i"));
				// Entries from array m are stored with mode 1 and those from l with mode 0, keyed
				// by the confirmed username.
				JSONArray apps = resp.getJSONArray("m");
				for (int i = 0; i < apps.length(); ++i) {
					DaoManager.getInstance(context).getAppEntryDao().addEntry(un, new AppEntry(apps.getString(i), 1));
				}
				apps = resp.getJSONArray("l");
				for (int i = 0; i < apps.length(); ++i) {
					DaoManager.getInstance(context).getAppEntryDao().addEntry(un, new AppEntry(apps.getString(i), 0));
				}
				loggedIn = true;
			}
		} catch (JSONException e) {
			DebugLog.exception();
		}
	}

	/**
	 * A null argument is ignored, keeping any earlier listener.
	 */
	public void setListener(ResultListener l) {
		if (l != null) {
			listener = new WeakReference<ResultListener>(l);
		}
	}
}
