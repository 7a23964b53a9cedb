/*
 * When the back side of a chooser row is tapped, looks up the app's uid and sends the choice to
 * ChoosePackageActivity, either as a prompt or as a direct confirmation. The row position is
 * passed on in both cases.
 */
package cc.calmenix.ui.accelerator;

import android.view.View;

import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.appmanager.PackageRecordManager;

final class ChoosePackageAcceleratePicker implements View.OnClickListener {
	
	private InstalledAppInfo info;
	private ChoosePackageAdapter adapter;
	private int position;
	
	ChoosePackageAcceleratePicker(ChoosePackageAdapter adapter, InstalledAppInfo info, int position)
	{
		this.adapter = adapter;
		this.info = info;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// The uid is looked up by package name in PackageRecordManager, then handed to the
		// acceleration check and the prompt.
		int uid = PackageRecordManager.getInstance(adapter.activity).getUid(info.getPackageName());
		
		// When canAccelerate(uid) returns true the app is accelerated, otherwise its acceleration is
		// cancelled.
		if (com.google.android.gms.internal.CalmenixHelper.canAccelerate(uid))
			ChoosePackageActivity.showPackagePrompt(adapter.activity, uid, info.getAppName(), info.getPackageName(), position);
		else
			ChoosePackageActivity.confirmPackage(adapter.activity, info.getPackageName(), position);
	}

}
