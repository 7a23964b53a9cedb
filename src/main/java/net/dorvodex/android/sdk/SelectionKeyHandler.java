/*
 * Callback the selector loop calls with one ready key; there is one implementation per kind of
 * readiness.
 */
package net.dorvodex.android.sdk;

import java.nio.channels.SelectionKey;

interface SelectionKeyHandler {
	void handleSelectionKey(SelectionKey selKey);
}
