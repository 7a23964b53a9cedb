/*
 * Reports connectivity by scanning ConnectivityManager's network list for the first Wi-Fi or
 * mobile entry and checking its state. Each check treats CONNECTING as connected. A null context,
 * or any exception such as a SecurityException when the permission is missing, yields false. The
 * remaining methods are names built on these two checks.
 */
package cc.calmenix.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {
	/**
	 * Only the first TYPE_WIFI entry in the array decides the result, because the loop breaks on
	 * it. With no Wi-Fi entry the result stays false.
	 */
	public static Boolean isWifiConnected(Context context){
		Boolean ret = false;
		if(context == null)
			return ret;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] networkInfoArray = manager.getAllNetworkInfo();
			for (NetworkInfo networkInfo : networkInfoArray) {
				int networkType = networkInfo.getType();
				NetworkInfo.State networkState = networkInfo.getState();
				if (networkType == (ConnectivityManager.TYPE_WIFI)) {
					ret=(networkState == NetworkInfo.State.CONNECTED ||
							networkState == NetworkInfo.State.CONNECTING);
					break;
				}
			}
		} catch (SecurityException e) {
		} catch (Exception e) {
		}
		return ret;		
	}

	/**
	 * Unlike the Wi-Fi check, this one also requires isAvailable(). An unavailable mobile network
	 * reports false even while it is CONNECTING or CONNECTED.
	 */
	public static Boolean isMobileConnected(Context context){
		Boolean ret = false;
		if(context == null)
			return ret;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] networkInfoArray = manager.getAllNetworkInfo();
			for (NetworkInfo networkInfo : networkInfoArray) {
				int networkType = networkInfo.getType();
				NetworkInfo.State networkState = networkInfo.getState();
				if (networkType == (ConnectivityManager.TYPE_MOBILE)) {
					ret=(networkInfo.isAvailable()?(
							networkState == NetworkInfo.State.CONNECTING||
							networkState == NetworkInfo.State.CONNECTED):false);
					break;
				}
			}
		} catch (SecurityException e) {
		} catch (Exception e) {
		}
		return ret;		
	}

	/**
	 * The || short-circuits, so the mobile check runs only when Wi-Fi reports false.
	 */
	public static Boolean isNetworkConnected(Context context){
		return isWifiConnected(context) || isMobileConnected(context);
	}

	// Names other callers use for the checks above.
	public static boolean isCellConnected(Context context){
		return isMobileConnected(context);
	}

	public static boolean isConnected(Context context){
		return isNetworkConnected(context);
	}

	public static boolean isAvailable(Context context){
		return isNetworkConnected(context);
	}

	/** Acceleration runs over either connection; the engine is told which one (updateNetworkType). */
	public static boolean isAcceleratorAvailable(Context context){
		return isNetworkConnected(context);
	}

	/** Pictures are attached to shares only over Wi-Fi. */
	public static boolean canAttachImage(Context context){
		return isWifiConnected(context);
	}
}
