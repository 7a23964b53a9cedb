/*
 * Binds a FileDownloader to this controller and stores the request before queuing the task on
 * TaskManager, so the task finds both through getRequest.
 */
package cc.calmenix.network.download;

import android.content.Context;

import cc.calmenix.executor.TaskManager;

public final class DownloadController {
	private DownloadRequest request;

	public DownloadController(Context context) {
		context.getApplicationContext();
	}

	public final DownloadRequest getRequest() {
		return request;
	}

	public final void start(DownloadRequest request, int mode,
			FileDownloader downloader) {
		downloader.setController(this);
		this.request = request;
		TaskManager.getInstance().executeTask(downloader);
	}
}
