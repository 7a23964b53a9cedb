/*
 * Holds one update record parsed from JSON, keeps the source object so toJsonString returns it
 * unchanged, and exposes version, URL and description.
 */
package cc.calmenix.update;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfo {
	private JSONObject json;
	private String version;
	private String url;
	private String description;

	public UpdateInfo(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public UpdateInfo(JSONObject json) throws JSONException {
		this.json = json;
		this.version = json.getString("v");
		// The "b" and "m" values are discarded, but reading them makes a record without them throw
		// JSONException.
		json.getLong("b");
		json.getString("m");
		this.url = json.getString("u");
		this.description = json.getString("d");
		// Turns the two-character sequence backslash-n into real line breaks for the dialog text.
		this.description = description.replace("\\n", "\n");
	}

	public final String getVersion() {
		return version;
	}

	public final String getUrl() {
		return url;
	}

	public final String getDescription() {
		return description;
	}

	public final String toJsonString() {
		return json.toString();
	}
}
