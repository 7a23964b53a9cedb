/*
 * Runs the 10-second flip-back for AccAppListAdapter. Message 1 carries the flipped row's position
 * in arg1; when it arrives, the row turns back to its front only if it is still the selected row.
 * Other message codes are ignored.
 */
package cc.calmenix.ui.accelerator;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.calmenix.android_firewall.R;

final class FlipTimeoutHandler extends Handler {

	private AccAppListAdapter adapter;
	
	FlipTimeoutHandler(AccAppListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what)
		{
			case 1:
				// With no activity the handler throws at once instead of touching the row views.
				if (adapter.activity == null)
					throw new RuntimeException("mHost is null");
				
				// While the activity is finishing, the row views are left as they are.
				if (adapter.activity.isFinishing())
					return;
				
				// If another row was flipped since then, or a scroll cleared the selection, arg1
				// no longer matches and nothing changes.
				if (adapter.selectedView != null && msg.arg1 == adapter.selectedPosition)
				{
					adapter.selectedView.findViewById(R.id.app_back_side).setVisibility(View.GONE);
					adapter.selectedView.findViewById(R.id.app_front_side).setVisibility(View.VISIBLE);
					adapter.selectedView = null;
					adapter.selectedPosition = -1;
				}
			break;
		}
	}

}
