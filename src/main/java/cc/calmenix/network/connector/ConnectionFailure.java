package cc.calmenix.network.connector;

import cc.calmenix.network.core.ErrorHelper;

/**
 * Sorts the engine's error numbers for ConnectionService, using the error flags of ErrorHelper:
 * a known code has a nonzero flag; the primary cause is fatal (no automatic recovery); the
 * secondary cause asks the server side to be woken. The last error is kept for later display.
 */
final class ConnectionFailure {
	private static volatile int lastError = 0;

	private ConnectionFailure() {
	}

	static boolean isSupported(int errno) {
		return ErrorHelper.classifyError(errno) != 0;
	}

	static boolean isFatal(int errno) {
		return ErrorHelper.isPrimaryFlag(ErrorHelper.classifyError(errno));
	}

	static boolean needsWakeUp(int errno) {
		return ErrorHelper.isSecondaryFlag(ErrorHelper.classifyError(errno));
	}

	/** Anything but a fatal error may clear up by itself. */
	static boolean isTemporaryError(int errno) {
		return !isFatal(errno);
	}

	static void setLastError(int errno) {
		lastError = errno;
	}

	static int getLastError() {
		return lastError;
	}
}
