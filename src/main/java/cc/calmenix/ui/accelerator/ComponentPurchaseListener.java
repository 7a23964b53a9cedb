/*
 * Starts the purchase flow from the component's activity on click; when that activity is null, the
 * click does nothing.
 */
package cc.calmenix.ui.accelerator;

import android.view.View;

import cc.calmenix.ui.purchase.PurchaseFlowActivity;

final class ComponentPurchaseListener implements View.OnClickListener {
	
	private AccelerationListComponent component;
	
	ComponentPurchaseListener(AccelerationListComponent component) {
		this.component = component;
	}

	@Override
	public final void onClick(View v) {
		if (component.activity != null)
			PurchaseFlowActivity.startFlow(component.activity);
	}

}
