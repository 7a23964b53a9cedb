/*
 * Click handler for the banner's share button that starts ShareActivity, passing the banner's
 * shareFrom value as the SHARE_FROM extra.
 */
package cc.calmenix.ui;

import android.content.Intent;
import android.view.View;

import cc.calmenix.ui.share.ShareActivity;

final class BannerShareListener implements View.OnClickListener {
	private CalmenixBanner banner;
	
	BannerShareListener(CalmenixBanner banner) {
		super();
		this.banner = banner;
	}

	@Override
	public final void onClick(View view) {
		Intent toShare = new Intent();
		// Read at click time, so a setShareFrom call made after setDelegation still takes effect.
		toShare.putExtra("SHARE_FROM", banner.shareFrom);
		toShare.setClass(banner.activity, ShareActivity.class);
		banner.activity.startActivity(toShare);
	}
}
