/*
 * Saves the switch position as the Fsn preference on every change, passing the checked state boxed
 * as a Boolean. The activity serves only as the context for AppPrefs.
 */
package cc.calmenix.ui.setting;

import android.widget.CompoundButton;

import cc.calmenix.system.AppPrefs;

final class FrontSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    private SettingActivity activity;

    FrontSwitchListener(final SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(
        final CompoundButton buttonView,
        final boolean isChecked)
    {
        AppPrefs.setFsn(activity, Boolean.valueOf(isChecked));
    }
}
