package cc.calmenix.sync;

import android.content.Context;

import cc.calmenix.appmanager.PackageRecordManager;
import cc.calmenix.database.DaoManager;
import cc.calmenix.executor.UniqueTask;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import com.google.android.gms.internal.CalmenixHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches per-uid flags and control lists. The sync is marked done only when all five arrays parse
 * and l and p have equal length.
 */
public final class NetPiSyncTask implements UniqueTask, Runnable {
	private int responseCode;
	private Context appContext;

	public NetPiSyncTask(Context context) {
		responseCode = 0xff;
		appContext = context.getApplicationContext();
	}

	@Override
	public final String getKey() {
		return "net-pi";
	}

	@Override
	public final void run() {
		if (!AccountGenerator.getInstance(appContext).isRegistered()) {
			DebugLog.warn();
			return;
		}
		if (!NetworkStatus.isWifiConnected(appContext)) {
			DebugLog.warn();
			return;
		}
		if (!DaoManager.getInstance(appContext).getSyncTimeDao().isPolicySyncDue()) {
			DebugLog.debug();
			return;
		}
		// the restriction lists it updates are loaded with the app list (once)
		cc.calmenix.appmanager.AppManager.getInstance(appContext).initialize();
		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("i",
					AccountGenerator.getInstance(appContext).getSessionKey());
		} catch (JSONException e) {
			return;
		}
		new StringBuilder("o=").append(requestBody.toString());
		DebugLog.debug();
		HttpRequest request = new HttpRequest(appContext, UrlConfig.gearAppUrl,
				null, false);
		request.addParam("o", requestBody.toString());
		request.setEncrypted(true);
		request.execute();
		JSONObject responseJson = request.getResponseJson();
		if (responseJson == null) {
			DebugLog.debug();
			return;
		}
		
		try {
			responseCode = responseJson.getInt("s");
		} catch (JSONException e) {
			DebugLog.error();
			return;
		}
		
		if (CalmenixHelper.isOk(responseCode) == false) {
			(new StringBuilder("response:")).append(responseCode);
			DebugLog.debug();
			return;
		}
		
		JSONArray appsArray;
		JSONArray flagsArray;
		JSONArray removeArray;
		JSONArray bCtl;
		JSONArray wCtl;
		try {
			appsArray = responseJson.getJSONArray("l");
			flagsArray = responseJson.getJSONArray("p");
			removeArray = responseJson.getJSONArray("u");
			bCtl = responseJson.getJSONArray("b");
			wCtl = responseJson.getJSONArray("w");
		} catch (JSONException e) {
			DebugLog.error();
			return;
		}
		
		// A length mismatch returns before any record changes and skips markPolicySynced, so the
		// next due run retries.
		if (appsArray.length() != flagsArray.length()) {
			DebugLog.debug();
			responseCode = 0xff;
			return;
		}
		
		// A bad element stops this loop, but the later steps still run and the sync is still
		// marked done.
		try {
			if (appsArray.length() > 0) {
				for (int i = 0; i < appsArray.length(); i++) {
					PackageRecordManager.getInstance(appContext).setUidFlags(
							appsArray.getInt(i), flagsArray.getInt(i));
				}
			}
		} catch (JSONException e) {
			DebugLog.error();
		}
		
		// Existing index flags are cleared first, so afterwards only uids listed in u carry one.
		PackageRecordManager.getInstance(appContext).clearIndexFlags();
		
		try {
			for (int i = 0; i < removeArray.length(); i++) {
				PackageRecordManager.getInstance(appContext).setIndexFlag(
						removeArray.getInt(i));
			}
		} catch (JSONException e) {
			DebugLog.error();
		}
		
		try {
			// Example: b = ["x","y","z"] gives "x&&y&&z"; an empty array passes "".
			String speedRestricted = "";
			for (int i = 0; i < bCtl.length(); i++) {
				speedRestricted = speedRestricted + bCtl.getString(i);
				if (i < bCtl.length() - 1)
					speedRestricted = speedRestricted + "&&";
			}
			PackageRecordManager.getInstance(appContext).refreshRestricted(
					speedRestricted);
		} catch (JSONException e) {
			DebugLog.error();
		}
		
		try {
			String speedLimited = "";
			for (int i = 0; i < wCtl.length(); i++) {
				speedLimited = speedLimited + wCtl.getString(i);
				if (i < wCtl.length() - 1)
					speedLimited = speedLimited + "&&";
			}
			PackageRecordManager.getInstance(appContext).refreshLimited(
					speedLimited);
		} catch (JSONException e) {
			DebugLog.error();
		}
		
		// Reached even when one of the element loops above stopped on an exception.
		DaoManager.getInstance(appContext).getSyncTimeDao().markPolicySynced();
	}
}
