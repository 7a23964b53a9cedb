/*
 * Sends a user's question and device details to the feedback endpoint in the background, then
 * merges the server's reply into the local history. The constructor loads that history from the
 * message database, and execute must be given the question text as its first argument.
 * onPostExecute first saves the question under the id the server returns. If a live SubmitCallback
 * is set, it then checks the status, saves and prepends the returned messages, and reports success
 * or failure; with no reachable callback it only runs a pending refresh.
 */
package cc.calmenix.ui.cs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import cc.calmenix.database.DaoManager;
import cc.calmenix.database2.MessageQueueStore;
import cc.calmenix.exception.CallbackAlreadySetException;
import cc.calmenix.network.accelerator.LogBuffer;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.TelephonyInfo;
import cc.calmenix.util.UrlConfig;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuestionSubmitTask extends AsyncTask {

	private Context appContext;
	private WeakReference<SubmitCallback> callback = null;
	private int status = 255;
	private QueryHistory dataStore;
	private String questionText;
	/**
	 * Set by markPending, and acted on only when a reply arrives but no callback can receive it.
	 */
	private boolean pendingRefresh = false;
	
	public QuestionSubmitTask(Activity activity) {
		appContext = activity.getApplicationContext();
		dataStore = DaoManager.getInstance(appContext).getMessageStore().loadMessages();
	}
	
	/**
	 * Returns null when the app is unregistered or the request can't be built; otherwise it
	 * returns whatever getResponse gives, which may also be null.
	 */
	private JSONObject submitQuestion(String... text) {
		questionText = text[0];
		AccountGenerator generator = AccountGenerator.getInstance(appContext);
		if (!generator.isRegistered()) {
			DebugLog.logWarning();
			return null;
		}
		
		JSONObject request = new JSONObject();
		try {
			request.put("i", generator.getSessionKey());
			request.put("m", dataStore.getMaxId());
			request.put("c", questionText);
			
			TelephonyInfo.getInstance(appContext);
			// The phone field is sent only when this value is non-empty.
			String phoneNumber = TelephonyInfo.getEmptyValue();
			if (!TextUtils.isEmpty(phoneNumber)) {
				request.put("p", phoneNumber);
			}
			request.put("t", Build.MANUFACTURER);
			
			request.put("v", Build.VERSION.RELEASE);
			
			// Screen width, height and density are sent nested under the s key.
			Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			JSONObject displayInfo = new JSONObject();
			displayInfo.put("w", display.getWidth());
			displayInfo.put("h", display.getHeight());
			
			displayInfo.put("i", AppUtils.getDensity(appContext));
			request.put("s", displayInfo);
			
			// The buffered log is cleared only after a fully successful reply, so a failed submit
			// sends it again next time.
			String log = LogBuffer.getInstance().getLog();
			if (!TextUtils.isEmpty(log)) {
				request.put("x", log);
			}
		}
		catch (JSONException e) {
			DebugLog.logException();
			return null;
		}
		
		HttpRequest feedback = new HttpRequest(appContext, UrlConfig.feedbackUrl, null, false);
		feedback.addParam("o", request.toString());
		feedback.setPost(true);
		feedback.execute();
		JSONObject response = feedback.getResponse();
		return response;
	}
	
	private void flushPending() {
		if (pendingRefresh) {
			pendingRefresh = false;
			FAQCSActivity.startAutoOpen(appContext);
		}
	}
	
	public void markPending() {
		pendingRefresh = true;
	}
	
	public void setCallback(SubmitCallback callback) {
		if (this.callback != null) {
			throw new CallbackAlreadySetException();
		}
		this.callback = new WeakReference<SubmitCallback>(callback);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return submitQuestion((String) params[0]);
	}
	
	@Override
	protected void onPostExecute(Object object) {
		JSONObject response = (JSONObject)object;
		if (null != response) {
			try {
				// This save runs before any status check, so the question is stored even when the
				// status later proves not ok.
				String id = response.getString("m");
				QueryItem item = new QueryItem(Integer.parseInt(id), 0, questionText);
				DaoManager.getInstance(appContext).getMessageStore().saveMessage(item);
			}
			catch (JSONException e) {
				//ignored
			}
		}
		
		// Without a reachable callback the returned message list is not merged; only the pending
		// refresh runs.
		if (callback == null) {
			if (response != null) {
				flushPending();
			}
			return;
		}
		
		SubmitCallback cb = callback.get();
		if (null == cb) {
			if (response != null) {
				flushPending();
			}
			return;
		}
		
		if (null == response) {
			cb.onFailure();
			return;
		}

		try {
			status = response.getInt("s");
			if (!com.google.android.gms.internal.CalmenixHelper.isOk(status)) {
				cb.onFailure();
				return;
			}
			JSONArray list = response.getJSONArray("l");
			
			MessageQueueStore store = DaoManager.getInstance(appContext).getMessageStore();
			
			int length = list.length();
			// the list is read from its last entry to its first
			for (int i = 0; i < length; ++i) {
				// Reading in reverse while prepending keeps the server's order: entries 0, 1, 2
				// are prepended as 2, 1, 0 and end up as 0, 1, 2.
				JSONObject item = list.getJSONObject(length - i - 1);
				int id = item.getInt("i");
				int delta = item.getInt("d");
				String content = item.getString("c");
				
				QueryItem queryItem = new QueryItem(id, delta, content);
				store.saveMessage(queryItem);
				dataStore.prependItem(queryItem);
			}
			LogBuffer.getInstance().clearLog();
			cb.onSuccess(response.getString("m"), questionText);
		}
		catch (JSONException e) {
			DebugLog.logException();
			cb.onFailure();
		}
	}
}
