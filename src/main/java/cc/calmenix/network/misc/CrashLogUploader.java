/*
 * Uploads leftover crash logs and dump files to a fixed HTTP endpoint and deletes those the server
 * accepts. uploadPendingLogs scans the files directory for names starting with "crash-" and the
 * dump directory for names ending in ".dmp". uploadDirectory sends each match through uploadFile
 * as a multipart POST with the version name and the file body. A file counts as uploaded only when
 * the status is 2xx and the response body is exactly "Succeed". The connection field is
 * overwritten by each uploadFile call.
 */
package cc.calmenix.network.misc;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

/**
 * 通过该类将当前的crash Log上传上去
 */
public class CrashLogUploader {

	private Context context;
	
	private URL uploadUrl;

	private String version;

	private HttpURLConnection connection;

	private String dumpDirectory;

	private String filesDirectory;

	public CrashLogUploader(Context context) {
		// The application context is kept instead of the caller's context.
		this.context = context.getApplicationContext();

		version = AppUtils.getVersionName(this.context);

		// Both directories are siblings of the cache directory, reached through "..", for example
		// cache/../dump; getDumpDirectory builds the same dump path.
		dumpDirectory = this.context.getCacheDir().getAbsolutePath()
			+ File.separator + ".." + File.separator + "dump";

		filesDirectory = this.context.getCacheDir().getAbsolutePath()
			+ File.separator + ".." + File.separator + "files";

		try {
			// If the URL cannot be parsed, uploadUrl stays null and uploadPendingLogs scans
			// nothing.
			uploadUrl = new URL("http://crash.example/crash_log.htm");
		} catch (MalformedURLException e) {
			uploadUrl = null;
		}

		new StringBuilder("Version:").append(version);
		DebugLog.info();
	}

	private Boolean uploadFile(String file) {
		connection = null;
		try {
			connection = (HttpURLConnection) uploadUrl.openConnection();
		} catch (IOException e) {
			return false;
		}
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);

		try {
			connection.setRequestMethod("POST");
		} catch (ProtocolException e) {
			connection.disconnect();
			return false;
		}

		connection.setRequestProperty("Connection", "Keep-Alive");

		connection.setRequestProperty("Cache-Control", "no-cache");

		// The boundary "*****" declared here must match the "--*****" separators written into the
		// body below.
		connection.setRequestProperty("Content-Type", "multipart/form-data;"
			+ "boundary=" + "*****");

		DataOutputStream output;
		try {
			output = new DataOutputStream(connection.getOutputStream());
		} catch (IOException e) {
			DebugLog.error();
			return false;
		}

		FileInputStream fileInput  = null;
		boolean result = true;
		try {
			// -----------------------------------------------------------------------
			output.writeBytes("--" + "*****" + "\r\n");
			// The first part is form field "v", which holds the version name read in the
			// constructor.
			output .writeBytes( "Content-Disposition: form-data; name=\"v\"" + "\r\n");
			output.writeBytes("\r\n");
			output.writeBytes(version);
			output.writeBytes("\r\n");
			// -----------------------------------------------------------------------

			output.writeBytes("--" + "*****" + "\r\n");
			// The second part is field "f", with the full local path as its filename, followed by
			// the raw file bytes.
			output.writeBytes("Content-Disposition: form-data; name=\"f\";"
				+ "filename=\"" + file + "\"" + "\r\n"
				+ "\r\n");
			fileInput = new FileInputStream(new File(file));
			// The file is read in chunks of at most 1024 bytes, sized by available(), and the loop
			// stops when a read returns 0 or -1. For example, a 2500-byte file is read as 1024,
			// 1024 and 452. For an empty file the buffer size is 0 and the part is sent with no
			// data.
			int bufferSize = Math.min(1024, fileInput.available());
			byte[] buffer = new byte[bufferSize];
			// 从位置0开始读取数据到buffer数组里面
			int length = fileInput.read(buffer, 0, bufferSize);
			int total = 0;

			// read方法在到达文件底部的时候（没有数据可读时）返回 -1
			while (length > 0) {
				total += length;
				// 将数据写入DataOutputStream中
				output.write(buffer, 0, length);
				// 继续读
				length = fileInput.read(buffer, 0, Math.min(1024, fileInput.available()));
			}
			new StringBuilder("Read:").append(total);
			DebugLog.debug();

			// 数据读取完毕，写入换行符
			output.writeBytes("\r\n");
			// 写入结束分隔符
			output.writeBytes("--" + "*****" + "--" + "\r\n");
			output.flush();

			// 取得Response内容
			new StringBuilder("Response:").append(connection.getResponseCode());
			DebugLog.debug();
		} catch (IOException e) {
			DebugLog.error();
			connection.disconnect();
			result = false;
		} finally {
			// 关闭FileInputStream对象
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException ignored) {
					
				}
			}
			
			try {
				output.close();
			} catch (IOException ignored) {
				
			}
		}

		// 在获取返回值后, 进行io操作
		if (result) {
			// Defaults to 501, so a failed status read also fails the range check below.
			int responseCode = HttpURLConnection.HTTP_NOT_IMPLEMENTED;
			try {
				responseCode = connection.getResponseCode();
			} catch (IOException e) {
				connection.disconnect();
				result = false;
			}
			// Only 2xx statuses continue; for example, 200 passes, while 302 or 500 marks the
			// upload as failed.
			if (responseCode < 200 || responseCode >= 300) {
				 connection.disconnect();
				 result = false;
			}
		}
		
		// 开始获取返回内容
	
		InputStream input = null;
		
		if (result) {
			try {
				input = connection.getInputStream();
			} catch (IOException e) {
				connection.disconnect();
				result = false;
			}
		}
		
		// 判断是否成功
		if (result) {
			StringBuffer sbuf = new StringBuffer();
			int ch = 0;
			try {
				// Reads one byte at a time until end of stream (-1) or a zero byte, turning each
				// byte into one char.
				while ((ch = input.read()) > 0) {
					sbuf.append((char) ch);
				}
				String response = sbuf.toString();
				new StringBuilder("Response:").append(response);
				DebugLog.debug();
				// Exact, case-sensitive match; a body of "Succeed" followed by a newline counts as
				// a failure.
				if (response.equals("Succeed")) {
					result = true;
				} else {
					result = false;
				}
			} catch (IOException e) {
				result = false;
			} finally {
				DebugLog.debug();
				if (input != null) {
					try {
						input.close();
					} catch (IOException ignored) {
						
					}
				}

				connection.disconnect();
			}

		}
		
		return result;
	}

	/**
	 * Collects matching names first and then uploads each one. Returns false only when the
	 * directory name is empty, it is not a directory, or listing it throws; failed uploads still
	 * return true.
	 */
	private Boolean uploadDirectory(String directory, String prefix, String suffix) {
		DebugLog.trace();
		if (TextUtils.isEmpty(directory)) {
			return false;
		}

		List<String> fileEntities = null;
		try {
			fileEntities = new ArrayList<String>();
			File container = new File(directory);
			if (!container.isDirectory()) {
				new StringBuilder().append(directory).append(" not a dir.");
				DebugLog.debug();
				throw new FileNotFoundException();
			}
			String[] children = container.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					// Prefix and suffix are tested separately, so a name matching both would be
					// listed twice; each call in uploadPendingLogs passes only one of them.
					if (prefix != null && children[i].startsWith(prefix)) {
						fileEntities.add(children[i]);
					}

					if (suffix != null && children[i].endsWith(suffix)) {
						fileEntities.add(children[i]);
					}
				}
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		}

		for (String file : fileEntities) {
			String filename = directory + File.separator + file;
			new StringBuilder("Uploading file:").append(filename);
			DebugLog.debug();

			// Uploaded files are deleted; a file that fails stays for the next run unless it is
			// empty, in which case it is removed anyway.
			if (uploadFile(filename)) {
				new File(filename).delete();
				continue;
			}
			File fileObj = new File(filename);
			if (fileObj.length() == 0) {
				fileObj.delete();
			}
		}
		return true;
	}

	/**
	 * 获取 Dump 的目录信息, 目录不存在时创建该目录<br>
	 * 为静态同步的方法, 避免重复多次创建目录
	 * @return	目录路径, 创建失败时为null
	 */
	public static synchronized String getDumpDirectory(Context context) {
		String path = context.getCacheDir().getAbsolutePath();
		File dumpDirectory = new File(
			path + File.separator + ".." + 
				File.separator + "dump");
	
		// An existing directory is returned as is; otherwise a single mkdir is tried, and null is
		// returned if it fails or a SecurityException is thrown.
		if (dumpDirectory.exists() && dumpDirectory.isDirectory()) {
			return dumpDirectory.getAbsolutePath();
		}
			
		boolean result = false;
		try {
			result = dumpDirectory.mkdir();
			if (result) {
				new StringBuilder("#2125 Dump file path: ").append(dumpDirectory.getAbsolutePath());
				DebugLog.notice();
				
				return dumpDirectory.getAbsolutePath();
			}
		} catch (SecurityException ignored) {
			
		}
		
		return null;
	}
	
	/**
	 * 将遗留的Log提交到服务器端, 上传成功的文件会被删除
	 */
	public final void uploadPendingLogs() {
		// 上传log文件夹
		DebugLog.trace();
		if (uploadUrl != null) {
			DebugLog.trace();
			// The files directory is processed before the dump directory, one after the other on
			// the calling thread.
			uploadDirectory(filesDirectory, "crash-", null);
			DebugLog.trace();
			uploadDirectory(dumpDirectory, null, ".dmp");
		}
	}
}
