/*
 * Reads an encrypted asset holding a JSON array of suggestion entries, matches the package names
 * in it against installed apps, and gives each matched app policy 3. readSuggestFile decrypts and
 * parses the asset, parseSuggestions looks the names up in a copy of the app map, and
 * applySuggestions runs the two and applies the policy.
 */
package cc.calmenix.appmanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cc.calmenix.crypto.RsaAssetDecoder;
import cc.calmenix.util.DebugLog;

public final class SuggestionManager {

	/**
	 * Each entry is an object with an array "p" of package names and an int "m"; names not in the
	 * map are skipped, a package listed twice is added twice, and when m is 1 each match is also
	 * marked reported. A JSONException ends the scan but keeps the apps already collected, so the
	 * list can be partial.
	 */
	private List<InstalledAppInfo> parseSuggestions(Context context, JSONArray suggests) {
		DebugLog.trace();
		List<InstalledAppInfo> flist = new ArrayList<InstalledAppInfo>();
		try {
			if (suggests == null || suggests.length()<=0) return flist;
			HashMap<String, InstalledAppInfo> appMap = AppManager.getInstance(context).getAppMapCopy();
			for (int i=0; i<suggests.length(); i++) {
				JSONObject jsonObj = suggests.getJSONObject(i);
				new StringBuilder("JSON ").append(i).append(":").append(jsonObj);
				DebugLog.verbose();
	            JSONArray array = jsonObj.getJSONArray("p");
	            int mode = jsonObj.getInt("m");
				
				for (int k=0; k<array.length(); k++) {
				    Object pkgName = array.get(k);
			        InstalledAppInfo app= appMap.get(pkgName);
			        if (app != null) {
			        	if (mode == 1) app.markReported();
				        flist.add(app);
			        }
				}
			}
		} catch (JSONException e) {
			DebugLog.error();
		} 
		
		return flist;
	}
	
	/**
	 * Returns null when the asset can't be read or isn't a JSON array; parseSuggestions turns null
	 * into an empty list.
	 */
	private JSONArray readSuggestFile(Context context) {
		RsaAssetDecoder decoder = new RsaAssetDecoder(context);
		String json = decoder.readEncryptedAsset("suggest.bin");
		JSONArray array = null;
		if (json != null) {
			try {
				array = new JSONArray(json);
			} catch (JSONException e) {
				DebugLog.error();
			}
		}
		return array;
	}

	/**
	 * Set policy 3 on every installed app listed in the suggest-file.
	 */
	public final void applySuggestions(Context context) {
		JSONArray suggests = readSuggestFile(context);
		List<InstalledAppInfo> apps = parseSuggestions(context, suggests);
		for(InstalledAppInfo app : apps)
			AppManager.getInstance(context).setAppPolicy(app, 3);
	}
	
	public SuggestionManager(){
	}
}
