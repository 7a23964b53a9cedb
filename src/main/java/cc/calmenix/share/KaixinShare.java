/*
 * Holds the activity, SDK client and listener for one share, and starts authorization with the
 * basic and create_records permissions. KaixinAuthCallback and KaixinRecordTask read its
 * package-private fields.
 */
package cc.calmenix.share;

import android.app.Activity;

import com.lanterel.connect.Kaixin;

import cc.calmenix.ui.share.ShareListener;

public final class KaixinShare {
	Activity activity;
	Kaixin kaixin = Kaixin.a();
	private String[] permissions = new String[] { "basic", "create_records" };
	ShareListener listener;

	public KaixinShare(Activity activity, ShareListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public final void authorize() {
		kaixin.a(this.activity, this.permissions, new KaixinAuthCallback(this));
	}
}
