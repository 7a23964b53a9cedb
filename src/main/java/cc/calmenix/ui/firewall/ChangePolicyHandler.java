package cc.calmenix.ui.firewall;

import android.os.Handler;
import android.os.Message;

import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.custom_control.AnimateCircleButton;

/**
 * Binds to the looper of the thread that creates it, so every case runs on that thread. Codes are
 * powers of two, but each message carries one code.
 */
final class ChangePolicyHandler extends Handler {
	
	private ChangePolicyActivity activity;
	ChangePolicyHandler(ChangePolicyActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 1: {
			// drop the selected apps once they moved to the new policy
			this.activity.gridView.clearSelection();
			break;
		}
		case 2: {
			// retry the buttons and fit the cells to the laid-out grid
			ChangePolicyActivity.initPolicyButtons(this.activity);
			this.activity.gridView.relayout();
			break;
		}
		case 4: {
			// re-sort the apps for the policy in arg1
			ChangePolicyActivity.loadAppItems(this.activity, msg.arg1);
			this.activity.gridView.setContent(ChangePolicyActivity.appItems);
			break;
		}
		case 8: {
			// msg.obj must be non-null and its text must parse as a float, or this throws.
			float alpha = Float.parseFloat(msg.obj.toString());
			ChangePolicyActivity.stepTriangle(this.activity, alpha);
			break;
		}
		case 16: {
			InstalledAppInfo app = (InstalledAppInfo)msg.obj;
			this.activity.gridView.highlightApp(app);
			break;
		}
			
		case 32:
			// select the next of the four policies
			ChangePolicyActivity.selectedPolicy = (ChangePolicyActivity.selectedPolicy + 1) % 4;
			this.activity.selectPolicy((AnimateCircleButton) ChangePolicyActivity.buttonsByPolicy.get(ChangePolicyActivity.selectedPolicy), false);
			break;
			
		case 64:
			// select the previous of the four policies
			ChangePolicyActivity.selectedPolicy = (ChangePolicyActivity.selectedPolicy + 4 - 1) % 4;
			this.activity.selectPolicy((AnimateCircleButton) ChangePolicyActivity.buttonsByPolicy.get(ChangePolicyActivity.selectedPolicy), false);
			break;

		default:
			break;
		}
	}
}
