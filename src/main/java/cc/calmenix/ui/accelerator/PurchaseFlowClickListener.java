/*
 * Starts the purchase flow from the footer's host. Nothing happens when the host is null or is
 * already a PurchaseFlowActivity, including a subclass, since the check uses instanceof.
 */
package cc.calmenix.ui.accelerator;

import android.app.Activity;
import android.view.View;

import cc.calmenix.ui.purchase.PurchaseFlowActivity;

final class PurchaseFlowClickListener implements View.OnClickListener {
	
	private AccFooterView footerView;
	
	PurchaseFlowClickListener(AccFooterView footerView) {
		this.footerView = footerView;
	}

	@Override
	public final void onClick(View v) {
	    Activity host = footerView.getHost();
		if (host != null && !(host instanceof PurchaseFlowActivity)) {
			PurchaseFlowActivity.startFlow(host);
		}
	}
}
