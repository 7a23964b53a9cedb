package cc.calmenix.ui.cs;

import android.view.View;

/**
 * Click handler that hands off to FAQCSActivity.refreshQuery for the owning activity.
 */
final class RefreshClickListener implements View.OnClickListener {
	
	private FAQCSActivity activity;
	
	RefreshClickListener(FAQCSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FAQCSActivity.refreshQuery(activity);
	}

}
