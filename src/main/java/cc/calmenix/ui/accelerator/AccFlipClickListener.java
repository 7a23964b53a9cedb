/*
 * When a row's front is tapped, flips back any other row, records this row as the adapter's
 * selected one, shows its back side and schedules message 1 so the row turns back after 10
 * seconds.
 */
package cc.calmenix.ui.accelerator;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

final class AccFlipClickListener implements View.OnClickListener {

    private AccAppListAdapter adapter;
	private View view;
	private int position;
	private LinearLayout frontSide;
	private LinearLayout backSide;
	
	AccFlipClickListener(AccAppListAdapter adapter, View view, int position, LinearLayout frontSide, LinearLayout backSide)
	{
        this.adapter = adapter;
		this.view = view;
		this.position = position;
		this.frontSide = frontSide;
		this.backSide = backSide;
	}
	
	@Override
	public final void onClick(View v) {
        adapter.resetFlip();
        adapter.selectedView = this.view;
        adapter.selectedPosition = position;

        // Drops the timer of an earlier flip, so only the newest flip counts.
        adapter.handler.removeMessages(1);
		Message message = adapter.handler.obtainMessage(1);
		// FlipTimeoutHandler compares this position with selectedPosition before it flips the row
		// back.
		message.arg1 = position;
		adapter.handler.sendMessageDelayed(message, 10000L);

		frontSide.setVisibility(View.GONE);
		backSide.setVisibility(View.VISIBLE);

	}

}
