package cc.calmenix.ui.cs;

import android.view.View;

/**
 * Click handler that runs the same query refresh as RefreshClickListener.
 */
final class SendClickListener implements View.OnClickListener {
	
	private FAQCSActivity activity;
	
	SendClickListener(FAQCSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FAQCSActivity.refreshQuery(activity);
	}

}
