/*
 * Handler owned by SquareActivity that dispatches on what: 1 flips the view at index arg1; 2
 * updates the flow text and clears the auto pref; 3 shows the bonus notice; 4 pushes state arg1 to
 * the acceleration and firewall views; 5 reloads the purchase notify flag.
 */
package cc.calmenix.ui;

import android.os.Handler;
import android.os.Message;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.system.AppPrefs;

final class SquareHandler extends Handler {
	private SquareActivity activity;
	
	SquareHandler(SquareActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.flipViews.get(msg.arg1).startFlipAnimation();
			break;
		case 2:
			activity.promotionNotify.updateFlowText();
			AppPrefs.setPrefAutoF(activity, Boolean.FALSE);
			break;
		case 3:
			// While the promotion notice is up, the bonus is queued again with the same version
			// 1500 ms later, so it waits until the promotion closes.
			if (activity.promotionNotify.isShowing()) {
				activity.scheduleBonusNotify(msg.arg1);
			} else {
				activity.bonusNotify.show(activity.getString(R.string.open_bonus_desc), msg.arg1);
			}
			break;
		case 4:
			if (!activity.isFinishing()) {
				activity.accelerationFlip.updateState(msg.arg1);
				activity.firewallFlip.updateState(msg.arg1);
			}
			break;
		case 5:
			if (!activity.isFinishing())
				activity.purchaseFlip.setNotify(DaoManager.getInstance(activity).getLDao().getNotifyFlag());
			break;
		default:
			break;
		}
	}
}
