/*
 * Click handler for the banner's title area that finishes the banner's delegated activity, doing
 * nothing while none is set.
 */
package cc.calmenix.ui;

import android.view.View;

final class BannerBackListener implements View.OnClickListener {
	private CalmenixBanner banner;
	
	BannerBackListener(CalmenixBanner banner) {
		super();
		this.banner = banner;
	}

	@Override
	public final void onClick(View view) {
		if (banner.activity != null)
		banner.activity.finish();
	}
}
