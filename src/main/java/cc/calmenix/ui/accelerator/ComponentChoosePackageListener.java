/*
 * Each click opens ChoosePackageActivity from the component's activity.
 */
package cc.calmenix.ui.accelerator;

import android.view.View;

final class ComponentChoosePackageListener implements View.OnClickListener {
	
	private AccelerationListComponent component;
	
	ComponentChoosePackageListener(AccelerationListComponent component) {
		this.component = component;
	}

	@Override
	public final void onClick(View v) {
		ChoosePackageActivity.startActivity(component.activity);
	}

}
