/*
 * Dialog button listener that closes the authorization screen by calling finish on Authorize,
 * whichever button was pressed.
 */
package cc.calmenix.share;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {

	private Authorize authorize;
	
	CloseClickListener(Authorize authorize) {
		this.authorize = authorize;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		authorize.finish();
	}
}
