/*
 * Reports connectivity from the ConnectivityManager's list of networks. Each check returns on the
 * first entry of its type, and returns true only when that entry is connected or connecting, and
 * for mobile also available. A null context, no matching entry or any exception gives false.
 * isNetworkAvailable ORs the two checks.
 */
package net.dorvodex.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class Util {

	public static Boolean isWifiAvailable(Context context) {

		if (context == null) {
			return false;
		}

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo[] actives = cm.getAllNetworkInfo();

			// Only the first Wi-Fi entry decides the result; later entries are never examined.
			for (NetworkInfo network : actives) {
				int type = network.getType();
				NetworkInfo.State state = network.getState();

				if (type == ConnectivityManager.TYPE_WIFI) {
					if (state == NetworkInfo.State.CONNECTED
							|| state == NetworkInfo.State.CONNECTING) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (SecurityException e) {
			return false;
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	public static Boolean isMobileNetworkAvailable(Context context) {

		if (context == null) {
			return false;
		}

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo[] actives = cm.getAllNetworkInfo();

			for (NetworkInfo network : actives) {
				int type = network.getType();
				NetworkInfo.State state = network.getState();

				if (type == ConnectivityManager.TYPE_MOBILE) {
					// An unavailable mobile entry gives false even if its state is connecting or
					// connected.
					if (network.isAvailable()) {
						return (state == NetworkInfo.State.CONNECTING || state == NetworkInfo.State.CONNECTED) ? true
								: false;
					} else {
						return false;
					}
				}
			}
		} catch (SecurityException e) {
			return false;
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	public static Boolean isNetworkAvailable(Context context) {
		return (isWifiAvailable(context) || isMobileNetworkAvailable(context));
	}
}
