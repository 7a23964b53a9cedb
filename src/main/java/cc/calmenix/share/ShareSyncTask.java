/*
 * Syncs the promotion list for the current language from the server into the local share table,
 * and can also load a bundled encrypted list. run passes several gates in order: a shared
 * 20-minute throttle, the timer DAO, registration, then Wi-Fi. It then sends the session key and
 * language in an encrypted request. applyServerResponse saves each listed item, deletes local
 * items the server no longer lists, and marks the sync. Failures worth retrying soon call backOff;
 * because lastSyncTime and lock are static, every instance shares one throttle.
 */
package cc.calmenix.share;

import android.content.Context;

import cc.calmenix.crypto.RsaAssetDecoder;
import cc.calmenix.database.DaoManager;
import cc.calmenix.executor.UniqueTask;
import cc.calmenix.network.common.HttpRequest;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSyncTask implements UniqueTask, Runnable {

	private final static Object lock = new Object();
	private Context context;
	private static volatile long lastSyncTime = 0;
	/**
	 * Last outcome: the server's s value, -1 when unregistered, or -4 without Wi-Fi; starts at
	 * 255.
	 */
	private int statusCode = 255;
	
	public ShareSyncTask(Context context){
		this.context = context.getApplicationContext();
	}
	
	@Override
	public String getKey() {
		return "net-st";
	}
	
	private Boolean applyServerResponse(int language, JSONObject json){
		try {
			statusCode = json.getInt("s");
		} catch (JSONException e) {
			DebugLog.warn();
			backOff();
			return false;
		}
		
		// A status that CalmenixHelper.isOk rejects stops here without backOff, so the next
		// attempt waits the full interval.
		if(!com.google.android.gms.internal.CalmenixHelper.isOk(statusCode))
			return false;
		
		JSONArray shares;
		try {
			shares = json.getJSONArray("l");
		} catch (JSONException e) {
			DebugLog.warn();
			backOff();
			return false;
		}
		
		// Stored rows for this language are indexed by id so that items the server still lists can
		// be struck off.
		List<ShareItem> dbList = DaoManager.getInstance(context).getShareDao().getShares(language);
		HashMap<Integer, ShareItem> dbMap = new HashMap<Integer, ShareItem>();
		for(ShareItem item : dbList){
			dbMap.put(item.id, item);
		}
		try{
			for(int i = 0; i < shares.length(); ++i){
				JSONObject share = shares.getJSONObject(i);
				ShareItem item = new ShareItem(
						share.getInt("i"), language, 
						share.getString("n"), 
						share.getString("d"));
				// save runs for each listed item, whether new or already stored.
				DaoManager.getInstance(context).getShareDao().save(item);
				
				if(dbMap.containsKey(item.id))
					dbMap.remove(item.id);
			}
		}catch(JSONException e){
			DebugLog.warn();
			backOff();
			return false;
		}
		
		// whatever the server no longer lists is removed locally
		for(Integer key : dbMap.keySet()){
			ShareItem dbShare = dbMap.get(key);
			DaoManager.getInstance(context).getShareDao().delete(dbShare);
		}
		
		DaoManager.getInstance(context).getTimerDao().markSharesSynced();
		return true;
	}
	
	/**
	 * 载入本地推广列表
	 */
	public static List<ShareItem> loadLocalList(Context context, int language){
		String filename;
		// Language 1 picks share.cn.bin; every other value picks share.en.bin.
		if(language == 1)
			filename = "share.cn.bin";
		else
			filename = "share.en.bin";
		
		List<ShareItem> list = new ArrayList<ShareItem>();
		
		RsaAssetDecoder decoder = new RsaAssetDecoder(context);
		try {
			String json = decoder.readEncryptedAsset(filename);
			new StringBuilder("json:").append(json);
			DebugLog.info();
			JSONArray array = new JSONObject(json).getJSONArray("l");
			for(int i = 0; i < array.length(); ++i){
				JSONObject share = array.getJSONObject(i);
				ShareItem item = new ShareItem(
						share.getInt("i"), 
						language, 
						share.getString("n"), 
						share.getString("d"));
				list.add(item);
			}
		} catch (JSONException e) {
			DebugLog.error();
		}
		return list;
	}
	
	// after a failure the next attempt is allowed 5 minutes later instead of the full 20-minute interval
	private static void backOff(){
		synchronized(lock){
			// Example: at time T this sets lastSyncTime to T - 900000, so run's test (now -
			// lastSyncTime < 1200000) first passes at T + 300000.
			lastSyncTime = System.currentTimeMillis() - 1200000L + 300000L;
		}
	}

	@Override
	public void run() {
		synchronized(lock){
			long current = System.currentTimeMillis();
			// The time is claimed inside the lock before any work, so a concurrent run returns
			// here. Later gates that fail without backOff (timer, registration, JSON) still cost
			// the full 20 minutes.
			if((current - lastSyncTime) < 1200000L){
				DebugLog.verbose();
				return;
			}
			lastSyncTime = current;
		}
		
		if(!DaoManager.getInstance(context).getTimerDao().shouldSyncShares()){
			DebugLog.verbose();
			return;
		}
		
		if(!AccountGenerator.getInstance(context).isRegistered()){
			DebugLog.verbose();
			statusCode = -1;
			return;
		}
		
		if(!NetworkStatus.isWifiConnected(context)){
			DebugLog.verbose();
			statusCode = -4;
			backOff();
			return;
		}
		
		JSONObject param = new JSONObject();
		int language = AppPrefs.getLanguage(context);
		try{
			param.put("i", AccountGenerator.getInstance(context).getSessionKey());
			param.put("l", language);
		}catch(JSONException e){
			DebugLog.warn();
			return;
		}
		
		HttpRequest request = new HttpRequest(context, UrlConfig.shareUrl, null, false);
		// Encryption is switched on before execute, and the parameters travel as a single JSON
		// string under o.
		request.setEncrypted(true);
		request.addParam("o", param.toString());
		request.execute();
		JSONObject response = request.getResponse();
		// A missing response calls backOff so that a retry is allowed after five minutes.
		if(response == null){
			DebugLog.verbose();
			backOff();
			return;
		}
		
		applyServerResponse(language, response);
	}
}
