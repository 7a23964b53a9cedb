package cc.calmenix.ui.cs;

import android.view.View;

/**
 * Click handler that opens FAQCSActivity.showEditDialog for the owning activity.
 */
final class RefreshClickListener implements View.OnClickListener {
	
	private FAQCSActivity activity;
	
	RefreshClickListener(FAQCSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FAQCSActivity.showEditDialog(activity);
	}

}
