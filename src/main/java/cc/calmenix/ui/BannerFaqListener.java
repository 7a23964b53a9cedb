/*
 * Click handler for the banner's customer-service button that opens FAQCSActivity from the
 * delegated activity; setDelegation attaches it only once that activity is non-null.
 */
package cc.calmenix.ui;

import android.content.Intent;
import android.view.View;

import cc.calmenix.ui.cs.FAQCSActivity;

final class BannerFaqListener implements View.OnClickListener {
	private CalmenixBanner banner;
	
	BannerFaqListener(CalmenixBanner banner) {
		super();
		this.banner = banner;
	}

	@Override
	public final void onClick(View view) {
		Intent toFAQCS = new Intent(banner.activity, FAQCSActivity.class);
		banner.activity.startActivity(toFAQCS);
	}
}
