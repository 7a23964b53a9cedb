/*
 * Dismiss listener for MainContentView dialogs that does nothing; the constructor ignores its
 * argument.
 */
package cc.calmenix.ui.firewall;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	
	
	DialogDismissListener(MainContentView paramaContentView) {
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
	}
	
}
