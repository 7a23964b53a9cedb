/*
 * Click handler for the banner's settings button that starts SettingActivity from the delegated
 * activity; setDelegation attaches it only when that activity is non-null.
 */
package cc.calmenix.ui;

import android.content.Intent;
import android.view.View;

import cc.calmenix.ui.setting.SettingActivity;

final class BannerSettingListener implements View.OnClickListener {
	private CalmenixBanner banner;
	
	BannerSettingListener(CalmenixBanner banner) {
		super();
		this.banner = banner;
	}

	@Override
	public final void onClick(View view) {
		Intent toSetting = new Intent();
		toSetting.setClass(banner.activity, SettingActivity.class);
		banner.activity.startActivity(toSetting);
	}
}
