/*
 * FileDownloader calls this only after a successful download, passing the request id.
 */
package cc.calmenix.network.download;

public interface DownloadCallback {
	void onDownloadFinished(Boolean success, String id);
}
