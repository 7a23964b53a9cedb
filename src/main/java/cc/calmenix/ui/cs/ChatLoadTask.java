/*
 * Fetches messages newer than the local maximum id in the background, saves each one to the
 * message database and prepends it to the shared QueryHistory, then reports through a
 * LoadCallback. setCallback must be called before execute, because onPreExecute reads the callback
 * on the UI thread. onPostExecute turns the Boolean result into onSuccess or onError(status).
 */
package cc.calmenix.ui.cs;

import android.content.Context;
import android.os.AsyncTask;

import cc.calmenix.database.DaoManager;
import cc.calmenix.database2.MessageQueueStore;
import cc.calmenix.exception.CallbackAlreadySetException;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatLoadTask extends AsyncTask {

	private Context appContext;
	private WeakReference<LoadCallback> callback;
	/**
	 * 255 is the value onError receives when the task fails before a server status has been read.
	 */
	private int status = 255;
	private QueryHistory store;

	public ChatLoadTask(Context appContext, QueryHistory store) {
		super();
		this.appContext = appContext.getApplicationContext();
		this.store = store;
	}

	/**
	 * Returns FALSE when the app is unregistered, when the request can't be built, when there is
	 * no network or no response, when the status is not ok, or when the list is malformed.
	 */
	private Boolean syncMessages() {
		AccountGenerator generator = AccountGenerator.getInstance(appContext);
		if (!generator.isRegistered()) {
			return Boolean.FALSE;
		}

		JSONObject request = new JSONObject();
		try {
			request.put("i", generator.getSessionKey());

			int maxId = store.getMaxId();
			request.put("m", maxId);
		} catch (JSONException e) {
			DebugLog.logException();
			return Boolean.FALSE;
		}

		boolean connected = NetworkStatus.isNetworkConnected(appContext);
		if (!connected) {
			return Boolean.FALSE;
		}

		HttpRequest question = new HttpRequest(appContext, UrlConfig.feedListUrl, null, false);
		question.addParam("o", request.toString());
		question.setPost(true);
		question.execute();
		JSONObject response = question.getResponse();
		if (null == response) {
			return Boolean.FALSE;
		}

		try {
			status = response.getInt("s");
			// Status 1 counts as success with nothing to merge, and the list is not read.
			if (status == 1) {
				return Boolean.TRUE;
			}

			if (!com.google.android.gms.internal.CalmenixHelper.isOk(status)) {
				return Boolean.FALSE;
			}
			JSONArray list = response.getJSONArray("l");
			MessageQueueStore dao = DaoManager.getInstance(appContext).getMessageStore();
			int length = list.length();
			// the list is read from its last entry to its first
			for (int i = 0; i < length; ++i) {
				// With length 3 the indices run 2, 1, 0; because each item is prepended, the store
				// ends up holding entries 0, 1, 2 at its front, in the server's order.
				JSONObject item = list.getJSONObject(length - i - 1);
				int id = item.getInt("i");
				int delta = item.getInt("d");
				String content = item.getString("c");
				QueryItem queryItem = new QueryItem(id, delta, content);
				dao.saveMessage(queryItem);
				store.prependItem(queryItem);
			}
		} catch (JSONException e) {
			DebugLog.logException();
			return Boolean.FALSE;
		}
		return Boolean.TRUE;

	}

	/**
	 * Only one callback may be set, and a second call throws. The callback is held weakly, so its
	 * calls are skipped once the listener has been collected.
	 */
	public void setCallback(LoadCallback callback) {
		if (this.callback != null) {
			throw new CallbackAlreadySetException();
		}
		this.callback = new WeakReference<LoadCallback>(callback);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return syncMessages();
	}

	@Override
	protected void onPostExecute(Object object) {
		Boolean result = (Boolean) object;
		LoadCallback cb = callback.get();
		if (cb != null) {
			if (!result) {
				cb.onError(status);
			} else {
				cb.onSuccess();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		LoadCallback cb = callback.get();
		if (cb != null) {
			cb.onLoadStarted();
		}
	}
}
