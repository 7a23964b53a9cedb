/*
 * Lazily loads the launcher drawable into a static field shared by all callers. If loading throws,
 * it returns null and retries on the next call.
 */
package cc.calmenix.icon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cc.calmenix.android_firewall.R;

public final class IconCache {

	private static Drawable cachedIcon = null;
	public static Drawable getDefaultIcon(Context ctx) {
		try {
			if (cachedIcon == null) {
				cachedIcon = ctx.getResources().getDrawable(R.drawable.ic_launcher);
			}
		} catch (Exception e) {
			cachedIcon = null;
		}
		return cachedIcon;
	}
}
