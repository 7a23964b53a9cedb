/*
 * Places icon files under an icon directory, optionally inside a folder. It prefers external
 * storage at the package directory and falls back to the parent of the cache directory.
 * getOrCreateIconFile returns a writable, possibly empty file, openIconFile looks one up, and
 * removeIconFile deletes up to one copy from each place. Each public method returns null or does
 * nothing for an empty icon name.
 */
package cc.calmenix.network.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.io.File;
import java.io.IOException;

public class IconFileStore {
	public static File getOrCreateIconFile(Context context, String folder,
			String iconName) {
		if (TextUtils.isEmpty(iconName))
			return null;
		return createIconFile(context, "icon", folder, iconName);
	}

	private static File createIconFile(Context context, String root,
			String folder, String iconName) {
		File iconFile = null;
		File iconOnExternal = null;
		// External storage is used only when it is mounted, its directory can be made or written,
		// and the file already exists writable or is created new; any failure drops to internal
		// storage.
		if (isExternalMounted() && ensureExternalDir(context, root, folder)) {
			if (!TextUtils.isEmpty(folder))
				iconOnExternal = new File(getExternalRoot(context) + root
						+ File.separator + folder + File.separator + iconName);
			else
				iconOnExternal = new File(getExternalRoot(context) + root
						+ File.separator + iconName);

			if (iconOnExternal.exists()) {
				if (!iconOnExternal.canWrite())
					iconOnExternal = null;
			} else {
				try {
					if (!iconOnExternal.createNewFile())
						iconOnExternal = null;
				} catch (IOException e) {
					iconOnExternal = null;
				} catch (SecurityException e1) {
					iconOnExternal = null;
				}
			}
		} else {
			iconOnExternal = null;
		}
		if (iconOnExternal != null) {
			new StringBuilder("#2166 create file on external:")
					.append(iconOnExternal.getAbsolutePath());
			DebugLog.info();
			iconFile = iconOnExternal;
		} else {
			// fullDir stays false when root is empty or the directory cannot be made, and then
			// null is returned.
			boolean fullDir = false;
			if (!TextUtils.isEmpty(root)) {
				File dir = null;
				if (!TextUtils.isEmpty(folder))
					dir = new File(getInternalRoot(context) + root
							+ File.separator + folder);
				else
					dir = new File(getInternalRoot(context) + root);
				if (dir.exists() && dir.isDirectory())
					fullDir = true;
				else {
					new StringBuilder("#2166 create dir on device:")
							.append(dir.getAbsolutePath());
					DebugLog.info();
					fullDir = dir.mkdirs() ? true : false;
				}
			}
			if (fullDir) {
				File iconOnDevice = null;
				if (!TextUtils.isEmpty(folder))
					iconOnDevice = new File(getInternalRoot(context) + root
							+ File.separator + folder + File.separator
							+ iconName);
				else
					iconOnDevice = new File(getInternalRoot(context) + root
							+ File.separator + iconName);
				// An existing internal file is reused as is; a failed create leaves the result
				// null.
				if (!iconOnDevice.exists()) {
					try {
						if (iconOnDevice.createNewFile()) {
							iconFile = iconOnDevice;
						}
					} catch (IOException e) {
					}
				} else
					iconFile = iconOnDevice;
			}
		}
		return iconFile;
	}

	/**
	 * Ends with a separator so callers append root directly.
	 */
	private static String getExternalRoot(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + AppUtils.getPackageName(context)
				+ File.separator;
	}

	private static boolean isExternalMounted() {
		boolean mounted = false;
		try {
			// Any exception is read as not mounted.
			mounted = android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
		}
		return mounted;
	}

	public static File openIconFile(Context context, String folder,
			String iconName) {
		File iconFile = null;
		if (TextUtils.isEmpty(iconName)) {
			iconFile = null;
		} else {
			iconFile = findIconFile(context, "icon", folder, iconName);
			if (iconFile != null) {
				new StringBuilder("#2166 open file on external:")
						.append(iconFile.getAbsolutePath());
				DebugLog.info();
			}
		}
		return iconFile;
	}

	private static File findIconFile(Context context, String root,
			String folder, String iconName) {
		File f = null;
		if (isExternalMounted()) {
			if (!TextUtils.isEmpty(folder))
				f = new File(getExternalRoot(context) + root + File.separator
						+ folder + File.separator + iconName);
			else
				f = new File(getExternalRoot(context) + root + File.separator
						+ iconName);
			// An external copy counts only if it is non-empty and readable, so a freshly created
			// empty file there is not found and lookup falls back to internal storage; internal
			// copies only need to exist as files.
			if (f.exists() && f.isFile() && (f.length() > 0) && f.canRead()) {
				return f;
			}
		}
		if (!TextUtils.isEmpty(folder))
			f = new File(getInternalRoot(context) + root + File.separator
					+ folder + File.separator + iconName);
		else
			f = new File(getInternalRoot(context) + root + File.separator
					+ iconName);
		if (!f.exists() || !f.isFile())
			f = null;
		return f;
	}

	private static String getInternalRoot(Context context) {
		// The path is not normalized: for a cache directory d/cache the root is d/cache/../, which
		// the file system resolves to d.
		return context.getCacheDir().getAbsolutePath() + File.separator + ".."
				+ File.separator;
	}

	public static void removeIconFile(Context context, String folder,
			String iconName) {
		if (!TextUtils.isEmpty(iconName)) {
			// remove from external first
			for (int i = 0; i < 2; ++i) {
				File f = findIconFile(context, "icon", folder, iconName);
				if (f != null) {
					new StringBuilder("#2166 remove file at path:")
							.append(f.getAbsolutePath());
					DebugLog.info();
					if (f.exists()) {
						try {
							if (!f.delete()) {
								new StringBuilder(
										"#2166 [ERROR] remove file at path:")
										.append(f.getAbsolutePath());
								DebugLog.error();
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	private static boolean ensureExternalDir(Context context, String root,
			String folder) {
		// False for an empty root, unmounted storage, a failed or refused mkdirs, or an existing
		// path that is not a writable directory.
		if (TextUtils.isEmpty(root))
			return false;
		if (!isExternalMounted())
			return false;
		File dir = null;
		if (!TextUtils.isEmpty(folder))
			dir = new File(getExternalRoot(context) + root + File.separator
					+ folder);
		else
			dir = new File(getExternalRoot(context) + root);
		if (!dir.exists()) {
			new StringBuilder("#2166 create dir on external:")
					.append(dir.getAbsolutePath());
			DebugLog.info();
			try {
				if (!dir.mkdirs())
					return false;
			} catch (SecurityException e) {
				DebugLog.logException();
				return false;
			}
		} else {
			if (!dir.isDirectory() || !dir.canWrite())
				return false;
		}
		return true;
	}
}
