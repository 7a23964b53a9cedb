/*
 * Reacts to apps being selected or deselected in the ChangePolicyActivity grid. Both events
 * restart the grid's tip timer and build an app id and name string before a verbose debug log
 * call. A selection also spins the policy buttons among wifi, all and all-refuse.
 */
package cc.calmenix.ui.firewall;

import cc.calmenix.custom_control.AppItem;
import cc.calmenix.custom_control.ItemHolder;
import cc.calmenix.custom_control.ItemSelectionListener;
import cc.calmenix.util.DebugLog;

public final class ChangePolicyItemListener implements ItemSelectionListener {
	private ChangePolicyActivity activity;
	
	public ChangePolicyItemListener(ChangePolicyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(ItemHolder holder) {
		this.activity.gridView.startTipTimer();
		
		AppItem appItem = (AppItem)holder.value;
		// The currently selected button is skipped, so when one of the three is selected the other
		// two spin; when none of them is selected, all three spin.
		if (this.activity.selectedButton != this.activity.wifiButton) {
			this.activity.wifiButton.startRotation(800, 3);
		}
		if (this.activity.selectedButton != this.activity.allButton) {
			this.activity.allButton.startRotation(800, 3);
		}
		if (this.activity.selectedButton != this.activity.allRefuseButton) {
			this.activity.allRefuseButton.startRotation(800, 3);
		}
		
		new StringBuilder("appId:").append(appItem.getAppInfo().getPackageName()).append(", Name:")
				.append(appItem.getAppInfo().getAppName());
		DebugLog.verbose();
	}
	
	@Override
	public final void onItemDeselected(ItemHolder holder) {
		this.activity.gridView.startTipTimer();
		
		AppItem appItem = (AppItem)holder.value;
		
		new StringBuilder("appId:").append(appItem.getAppInfo().getPackageName()).append(", Name:")
				.append(appItem.getAppInfo().getAppName());
		DebugLog.verbose();
	}
	
}
