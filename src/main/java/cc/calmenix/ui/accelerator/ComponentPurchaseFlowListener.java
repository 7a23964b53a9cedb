/*
 * Each click starts the purchase flow of PurchaseFlowActivity with the component's activity.
 */
package cc.calmenix.ui.accelerator;

import android.view.View;

import cc.calmenix.ui.purchase.PurchaseFlowActivity;

final class ComponentPurchaseFlowListener implements View.OnClickListener {
	
	private AccelerationListComponent component;
	
	ComponentPurchaseFlowListener(AccelerationListComponent component) {
		this.component = component;
	}

	@Override
	public final void onClick(View v) {
		PurchaseFlowActivity.startFlow(component.activity);
	}

}
