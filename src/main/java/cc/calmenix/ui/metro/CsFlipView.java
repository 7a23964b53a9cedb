/*
 * Tile view with no bound child views; a tap opens the FAQ and customer service activity through
 * the host activity while it is still referenced.
 */
package cc.calmenix.ui.metro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import cc.calmenix.ui.cs.FAQCSActivity;

public final class CsFlipView extends FlipView {

	public CsFlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void bindViews(View view) {

	}

	@Override
	protected final void launchTarget() {
		Activity host = hostActivity.get();
		if (host!=null) host.startActivity(new Intent(host, FAQCSActivity.class));
	}

}
