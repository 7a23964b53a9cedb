/*
 * Background task that posts a text record with an optional image stream to /records/add.json
 * through the share's SDK client, and reports the outcome to the share listener with code 6. All
 * reporting happens on the background thread; onPostExecute does nothing.
 */
package cc.calmenix.share;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lanterel.connect.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class KaixinRecordTask extends AsyncTask<Object, Void, Object> {
	private KaixinShare share;

	public KaixinRecordTask(KaixinShare share) {
		this.share = share;
	}

	// 0: content, 1: image stream (may be null)
	private Integer addRecord(Object[] params) {
		Integer result = 0;
		// Exactly two parameters are required; a null array or any other count reports a retry and
		// returns 0.
		if (params != null && params.length == 2) {
			String content = (String) params[0];
			InputStream image = null;
			if (params[1] != null)
				image = (InputStream) params[1];
			try {
				Bundle b0 = new Bundle();
				b0.putString("content", content);
				String response = null;
				// With an image, the stream is sent as a file entry named filename; without one
				// the file map is null.
				if (image != null) {
					Map<String, Object> files = new HashMap();
					files.put("filename", image);
					response = share.kaixin.a(this.share.activity, "/records/add.json",
							b0, files);
				} else {
					response = share.kaixin.a((Context) this.share.activity, "/records/add.json",
							b0, (Map<String, Object>) null);
				}
				if (response == null) {
					if (share.listener != null)
						share.listener.onFailed(6);
				}else{
					// A non-null result from Util.b on the response counts as an error and is
					// reported as a failure.
					Bundle b1 = Util.b(response);
					if (b1 != null) {
						if (share.listener != null)
							share.listener.onFailed(6);
					} else {
						JSONObject json = new JSONObject(response);
						// Only a positive rid is success; optInt reads a missing rid as 0, so both
						// {} and {"rid":0} report onFailed.
						long rid = json.optInt("rid");
						if (rid > 0) {
							if (share.listener != null) {
								share.listener.onSucceeded(6);
							}
						} else {
							if (share.listener != null)
								share.listener.onFailed(6);
						}
					}
				}
			} catch (MalformedURLException e) {
				if (share.listener != null)
					share.listener.onFailed(6);
			} catch (IOException e) {
				if (share.listener != null)
					share.listener.onFailed(6);
			} catch (Exception e){
				if (share.listener != null)
					share.listener.onFailed(6);
			}
			// Once the request has been attempted, 1 is returned whatever the outcome.
			result = 1;
		} else {
			if (share.listener != null)
				share.listener.onRetry(6);
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return addRecord(params);
	}

	@Override
	protected void onPostExecute(Object result) {
	}

}
