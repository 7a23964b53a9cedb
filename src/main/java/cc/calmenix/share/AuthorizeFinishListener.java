/*
 * Click listener that closes the authorization screen by calling finish on the Authorize it was
 * given.
 */
package cc.calmenix.share;

import android.view.View;

final class AuthorizeFinishListener implements View.OnClickListener {
	private Authorize authorize;
	
	AuthorizeFinishListener(Authorize authorize){
		this.authorize = authorize;
	}
	
	@Override
	public final void onClick(View v) {
		authorize.finish();
	}

}
