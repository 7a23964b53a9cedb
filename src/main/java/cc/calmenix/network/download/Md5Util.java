/*
 * Hashes a file's bytes with MD5 into 32 lowercase hex digits, or returns an empty string if the
 * path is not a regular file or any step throws.
 */
package cc.calmenix.network.download;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import cc.calmenix.util.DebugLog;

public class Md5Util {
	public static String computeMd5(File file) {
		if (!file.isFile())
			return "";
		MessageDigest digest = null;
		byte[] buffer = new byte[1024];
		int length = 0;
		try {
			digest = MessageDigest.getInstance("MD5");
			try (FileInputStream in = new FileInputStream(file)) {
				while ((length = in.read(buffer, 0, 1024)) > 0) {
					digest.update(buffer, 0, length);
				}
			}
		} catch (Exception e) {
			DebugLog.logException();
			return "";
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		String md5 = bigInt.toString(16);
		// BigInteger drops leading zeros: a digest starting with byte 0x0a prints 31 digits, so
		// one zero is added.
		while (md5.length() < 32)
			md5 = "0" + md5;
		return md5;
	}
}
