/*
 * Scans installed packages once and keeps those that can reach the network as InstalledAppInfo
 * entries, plus one synthetic system entry. While scanning, it records this app's own UID and
 * fills appStates with a default AppRecord for each kept package name. The list is built on the
 * first getInstalledApps call and returned as is afterwards. selfUid and appStates are filled only
 * by that call.
 */
package cc.calmenix.apps;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppRecord;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.icon.IconCache;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class InstalledAppsLoader {
	 private ArrayList<InstalledAppInfo> installedApps;
	 private HashMap<String, AppRecord> appStates;
	 /**
	  * Stays 0 until getInstalledApps meets a package named selfPackage.
	  */
	 private int selfUid;
	 private Context context;
	 private String selfPackage;

	 public InstalledAppsLoader(Context ctx, String packageName) {
		  context = ctx.getApplicationContext();
			selfPackage = packageName;
			selfUid = 0;
		  installedApps = new ArrayList<InstalledAppInfo>();
		  appStates = new HashMap<String, AppRecord>();
	 }

	 public int getSelfUid() {
		  return selfUid;
	 }

	 public ArrayList<InstalledAppInfo> getInstalledApps() {
		  // Because the system entry is always appended, the list is never empty after the first
		  // scan, so later calls skip the scan.
		  if (installedApps.isEmpty()) {
			   final PackageManager pm = context.getPackageManager();
			   List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
			   for (PackageInfo packageInfo : installedPackages) {
			  	  	final String pname = packageInfo.packageName;
			  	  	ApplicationInfo ai;
					try {
					    ai = pm.getApplicationInfo(packageInfo.packageName, 0);
					  	if (ai == null) {
					  		continue;
					  	}
					} catch (NameNotFoundException e) {
					 	  	DebugLog.exception();
					   	  continue;
					}
					final int uid = ai.uid;
					final String label = String.valueOf(pm.getApplicationLabel(ai));
					// Filters apply in order: own package (UID recorded), no INTERNET permission,
					// a name containing a colon, then UIDs below 10000. For example, UID 1000 is
					// dropped and 10057 is kept.
					if (pname.equals(selfPackage)) {
						new StringBuilder("Self detected, UID:").append(uid);
						DebugLog.info();
						selfUid = uid;
						continue;
					}
					if (pm.checkPermission(Manifest.permission.INTERNET, pname) == PackageManager.PERMISSION_DENIED) {
						new StringBuilder("Apk:").append(label).append(" do not require Network-Permission");
						DebugLog.info();
						continue;
					}
					if (pname.contains(":")) { // remote process
						new StringBuilder("Apk:").append(label).append(" is remote service with UID:").append(uid);
						DebugLog.info();
						continue;
					}
					if (uid < 10000) {
						new StringBuilder("Apk:").append(label).append(" is system application with UID:").append(uid);
						DebugLog.info();
						continue;
					}
					// An existing record for the name is left unchanged.
					if (!appStates.containsKey(pname)) {
						appStates.put(pname, new AppRecord(pname, label, 0, 0L, 0, 0));
					}
					Drawable icon = null;
					// An icon resource of 0 leaves icon null; a load failure falls back to the
					// shared default icon.
					if (ai.icon != 0) {
						try {
							icon = ai.loadIcon(pm);
						} catch (Exception e) {
							icon = IconCache.getDefaultIcon(context);
						}
					}
					final InstalledAppInfo iapp = new InstalledAppInfo(
								pname, label, uid, icon, Long.valueOf(packageInfo.firstInstallTime).longValue());
					// The icon resource id is stored as the source type; the system entry uses -1
					// instead.
					iapp.setSourceType(ai.icon);
					new StringBuilder("[Network] apk:").append(label).append(",").append(pname).append(",").append(uid);
					DebugLog.debug();
					installedApps.add(iapp);
			  }
			   // Appended after the loop with UID 0 and allowed set to 1, outside the filters.
			   final InstalledAppInfo sys = new InstalledAppInfo("calmenix.android.system", 
				   																				 context.getString(R.string.package_system), 
				   																				 0, context.getResources().getDrawable(R.drawable.ic_launcher), 0L);
			   sys.setSourceType(-1);
			   sys.setAllowed(1);
			   installedApps.add(sys);
			   
		  }
		  return installedApps;
	 }

	 public HashMap<String, AppRecord> getAppStates() {
		  return appStates;
	 }
}
