/*
 * Sends debug text to the native start method as bytes, and keeps a static debugInfo string that
 * reset and resetDebugInfo set back to null.
 */
package cc.calmenix.network.misc;

import android.text.TextUtils;

public class CoreDebugger {
	private static native void start(byte[] buffer, int length);
	
	public static void sendDebugMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			// Null or empty text is skipped; the length passed is the byte count in the platform
			// default charset, not the character count.
			start(message.getBytes(), message.getBytes().length);
		}
	}
	
	/**
	 * Reset the debug info field
	 * @return	Always true
	 */
	public static boolean resetDebugInfo() {
		debugInfo = null;
		return true;
	}
	
	/**
	 * Same effect as resetDebugInfo, with its result ignored.
	 */
	public static void reset() {
		resetDebugInfo();
	}

	/**
	 * Get debug info
	 */
	public static String getDebugInfo() {
		return debugInfo;
	}
	
	private static String debugInfo = null;
}
