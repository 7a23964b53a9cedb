/*
 * When run, records through FDao2.markShown that the help page keyed by the simple class name
 * "AccAppListAdapter" has been shown.
 */
package cc.calmenix.ui.accelerator;

import android.content.Context;

import cc.calmenix.database.DaoManager;
import cc.calmenix.ui.help.HelpStepCallback;

final class HelpPageCallback implements HelpStepCallback {
	
	HelpPageCallback(AccelerationListComponent component) {
	}

	@Override
	public final void run(Context context) {
		DaoManager.getInstance(context).getFDao2().markShown(AccAppListAdapter.class.getSimpleName());
	}

}
