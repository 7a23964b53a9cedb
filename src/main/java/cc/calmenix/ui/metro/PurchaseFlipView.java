/*
 * Tile view that opens the purchase description screen on tap and shows a count badge set through
 * setNotify.
 */
package cc.calmenix.ui.metro;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.ui.purchase.NBDescActivity;

public class PurchaseFlipView extends FlipView {

	private TextView countText;
	private LinearLayout indicator;

	public PurchaseFlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void bindViews(View view) {
		// Looks the views up on the tile itself, which works because setContentLayout adds the
		// inflated layout before calling bindViews.
		indicator = (LinearLayout) findViewById(R.id.promotion_indicator);
		countText = (TextView) findViewById(R.id.promotion_count);
	}

	@Override
	protected final void launchTarget() {
		Activity host = hostActivity.get();
		if (host!=null) NBDescActivity.start(host);
	}

	/**
	 * A positive count shows the badge with the number; zero or a negative count hides it.
	 */
	public void setNotify(int count) {
		if (count > 0) {
			countText.setText("" + count);
			indicator.setVisibility(View.VISIBLE);
		} else {
			indicator.setVisibility(View.GONE);
		}
	}
}
