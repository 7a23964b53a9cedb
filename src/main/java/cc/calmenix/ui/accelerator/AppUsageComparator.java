/*
 * Orders apps by total Wi-Fi plus mobile bytes, largest first; arguments that are not
 * InstalledAppInfo cause a ClassCastException.
 */
package cc.calmenix.ui.accelerator;

import cc.calmenix.appmanager.InstalledAppInfo;

import java.util.Comparator;

public final class AppUsageComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		InstalledAppInfo info1 = (InstalledAppInfo) o1;
		InstalledAppInfo info2 = (InstalledAppInfo) o2;
		long result;
		
		if (info1 == info2)
			return 0;
		
		// For example, info1 with 3000 bytes and info2 with 5000 gives 2000, so the method returns
		// 1 and info2 sorts first. Reducing the long to a sign keeps int overflow out of the
		// result.
		result = (info2.getWifiBytes() + info2.getMobileBytes()) - (info1.getWifiBytes() + info1.getMobileBytes());
		
		if (result > 0)
			return 1;
		else
			if (result < 0)
				return -1;
			else
				return 0;
	}

}
