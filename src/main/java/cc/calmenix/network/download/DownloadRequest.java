/*
 * Mutable fields for one download: id, url, expected md5, target file and callback, all initially
 * null.
 */
package cc.calmenix.network.download;

import java.io.File;

public final class DownloadRequest {
	public String id;
	public String url;
	public String md5;
	public File file;
	public DownloadCallback callback;

	public DownloadRequest() {
		id = null;
		url = null;
		md5 = null;
		file = null;
		callback = null;
	}
}
