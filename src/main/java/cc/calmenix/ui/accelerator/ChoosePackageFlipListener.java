/*
 * When a chooser row's front is tapped, flips back any other row, records this row as the
 * activity's pending row, shows its back side and posts message 1 with the row position, due 10
 * seconds later. It works like AccFlipClickListener, but the state lives on ChoosePackageActivity.
 */
package cc.calmenix.ui.accelerator;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

final class ChoosePackageFlipListener implements View.OnClickListener {

    private ChoosePackageAdapter adapter;
	private View view;
	private int position;
	private LinearLayout frontSide;
	private LinearLayout backSide;
	
	ChoosePackageFlipListener(ChoosePackageAdapter adapter, View view, int position, LinearLayout frontSide, LinearLayout backSide)
	{
        this.adapter = adapter;
		this.view = view;
		this.position = position;
		this.frontSide = frontSide;
		this.backSide = backSide;
	}
	
	@Override
	public final void onClick(View v) {
		// Resets first so the earlier row flips back and only one row shows its back side.
		adapter.activity.resetFlip();
		adapter.activity.pendingView = this.view;
		adapter.activity.pendingPosition = this.position;

		// Cancels the previous row's timer so only the newest flip has one pending.
		adapter.activity.handler.removeMessages(1);
		Message message = adapter.activity.handler.obtainMessage(1);
		message.arg1 = position;
		adapter.activity.handler.sendMessageDelayed(message, 10000L);

		this.frontSide.setVisibility(View.GONE);
		this.backSide.setVisibility(View.VISIBLE);

	}

}
