/*
 * Opens NBDescActivity from the footer's host, unless the host's class is exactly NBDescActivity.
 * Because the check compares classes, a subclass host still opens a new one.
 */
package cc.calmenix.ui.accelerator;

import android.view.View;

import cc.calmenix.ui.purchase.NBDescActivity;

final class PurchaseDescClickListener implements View.OnClickListener {
	
	private AccFooterView footerView;
	
	PurchaseDescClickListener(AccFooterView footerView) {
		this.footerView = footerView;
	}

	@Override
	public final void onClick(View v) {
		if (!footerView.getHost().getClass().equals(NBDescActivity.class))
			NBDescActivity.start(footerView.getHost());
	}
}
