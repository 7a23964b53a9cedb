/*
 * Starts an update check from the version row's button unless one is already running. The button
 * is disabled, the activity's task field is filled and the checker's state is reset. The result
 * goes to the activity's onResult, which enables the button again.
 */
package cc.calmenix.ui.setting;

import android.view.View;

import cc.calmenix.update.UpdateChecker;

final class UpdateCheckClickListener implements View.OnClickListener
{
    private SettingActivity activity;

    UpdateCheckClickListener(final SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view)
    {
        if (activity.updateTask == null)
        {
            activity.versionView.getButton().setEnabled(false);
            activity.updateTask = new UpdateChecker(activity);
            UpdateChecker.resetCheck();
            activity.updateTask.setListener(activity);
            activity.updateTask.execute();
        }
    }
}
