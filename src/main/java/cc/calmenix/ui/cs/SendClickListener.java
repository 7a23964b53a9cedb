/*
 * Forwards any click on its view to the static postQuery, passing the activity it was given at
 * construction.
 */
package cc.calmenix.ui.cs;

import android.view.View;

/**
 * Click handler that posts the query (FAQCSActivity.postQuery).
 */
final class SendClickListener implements View.OnClickListener {
	
	private FAQCSActivity activity;
	
	SendClickListener(FAQCSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FAQCSActivity.postQuery(activity);
	}

}
