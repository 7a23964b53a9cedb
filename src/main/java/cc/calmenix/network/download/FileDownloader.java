/*
 * Downloads one request's url into its file. run performs the transfer and decides success;
 * postExecute then passes success to the callback, or deletes the file on failure. The request is
 * read through the controller set by DownloadController.start, so setController must come before
 * run. Counters and flags are never reset, so an instance serves one download.
 */
package cc.calmenix.network.download;

import android.text.TextUtils;

import cc.calmenix.executor.PostExecute;
import cc.calmenix.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class FileDownloader implements PostExecute, Runnable {
	private boolean connected;
	private byte[] buffer;
	private boolean success;

	private HttpURLConnection connection;
	private DownloadController controller;

	private BufferedInputStream input;
	private BufferedOutputStream output;
	private int contentLength;
	private int bytesDownloaded;

	public FileDownloader() {
		this.success = connected = false;
		buffer = null;

		connection = null;
		controller = null;
		input = null;
		output = null;

		contentLength = bytesDownloaded = 0;
	}

	public final void setController(DownloadController controller) {
		this.controller = controller;
	}

	@Override
	public final void postExecute() {
		new StringBuilder("#2166 download ").append(controller.getRequest().url)
				.append(" finished:").append(success);
		DebugLog.verbose();
		// No callback runs on failure; the file is only removed.
		if (success) {
			if (controller.getRequest().callback != null) {
				controller.getRequest().callback.onDownloadFinished(success,
						controller.getRequest().id);
			}
		} else {
			new StringBuilder("#2166 download ").append(controller.getRequest().url)
					.append(" delete local file");
			DebugLog.verbose();
			if (controller.getRequest().file != null
					&& controller.getRequest().file.exists()) {
				controller.getRequest().file.delete();
			}
		}
	}

	@Override
	public final void run() {
		// A request without a file ends here with success still false.
		if (controller.getRequest().file == null) {
			DebugLog.warn();
			return;
		}
		try {
			connection = (HttpURLConnection) (new URL(controller.getRequest().url))
					.openConnection();
		} catch (MalformedURLException e) {
			DebugLog.logIoError();
			return;
		} catch (IOException e1) {
			DebugLog.logIoError();
			return;
		}
		// Connect gives up after 5 seconds; each read waits at most 10 seconds.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			connection.connect();
		} catch (IOException e3) {
			DebugLog.logIoError();
			return;
		}
		connected = true;
		// -1 when the server sends no length.
		contentLength = connection.getContentLength();
		new StringBuilder("#2166 download content:").append(contentLength);
		DebugLog.verbose();
		try {
			input = new BufferedInputStream(connection.getInputStream());
		} catch (IOException e) {
			DebugLog.logIoError();
			cleanup();
			return;
		}
		try {
			output = new BufferedOutputStream(new FileOutputStream(
					controller.getRequest().file));
		} catch (FileNotFoundException e1) {
			DebugLog.logIoError();
			cleanup();
			return;
		}

		buffer = new byte[4096];
		int length = 0;
		try {
			do {
				// read returns -1 at end of stream, which ends the loop; zero-length reads just
				// repeat.
				length = input.read(buffer, 0, 4096);
				if (length > 0) {
					output.write(buffer, 0, length);
					bytesDownloaded += length;
				}
			} while (length >= 0);

		} catch (IOException e2) {
			DebugLog.logIoError();
			cleanup();
			return;
		}
		new StringBuilder("#2166 connection read ").append(bytesDownloaded)
				.append(" bytes");
		DebugLog.verbose();
		// Closing before the hash flushes the file; cleanup may already have deleted a short file,
		// and Md5Util then returns an empty string, which fails the comparison.
		cleanup();

		if (TextUtils.isEmpty(controller.getRequest().md5)) {
			// Without an md5, an unknown length or an empty body fails: 500 bytes against length
			// 500 succeeds, 500 bytes against -1 does not.
			success = (bytesDownloaded > 0)
					&& (bytesDownloaded == contentLength);
		} else {
			String md5 = Md5Util.computeMd5(controller.getRequest().file);
			new StringBuilder("#2166 url:").append(controller.getRequest().url)
					.append(" md5(").append(md5).append(",")
					.append(controller.getRequest().md5).append(")");
			DebugLog.verbose();
			// Md5Util returns lowercase hex and equals is case-sensitive, so the expected md5 must
			// be lowercase.
			success = md5.equals(controller.getRequest().md5);
		}
	}

	/**
	 * Releases input, connection and output in that order, ignoring errors, then deletes the file
	 * if the content length is known and the byte count differs from it.
	 */
	private void cleanup() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
		// connected is true only after connect succeeded, so disconnect is skipped when connecting
		// failed.
		if (connected) {
			try {
				connection.disconnect();
			} catch (Exception e1) {
			} finally {
				connected = false;
			}
		}
		if (output != null) {
			try {
				output.flush();
			} catch (IOException e) {
			}
			try {
				output.close();
			} catch (IOException e1) {
			}
		}
		// A length of -1 keeps the file; a known length keeps it only when every byte arrived.
		if (contentLength >= 0 && ((bytesDownloaded != contentLength))
				&& controller.getRequest().file != null) {
			new StringBuilder("#2166 remove invalid file:")
					.append(controller.getRequest().file);
			DebugLog.verbose();
			try {
				controller.getRequest().file.delete();
			} catch (SecurityException e2) {
			}
		}
	}
}
