/*
 * Stores the auto-disconnect-on-lock preference whenever its switch changes, writing false when
 * the switch is unchecked and true when it is checked. The activity is used only as the context
 * for AppPrefs.
 */
package cc.calmenix.ui.setting;

import android.widget.CompoundButton;

import cc.calmenix.system.AppPrefs;

final class AutoDisconnectSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    private SettingActivity activity;

    AutoDisconnectSwitchListener(final SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(
        final CompoundButton buttonView,
        final boolean isChecked)
    {
        if (!isChecked)
        {
            AppPrefs.setDisOnLock(activity, Boolean.FALSE);
        }
        else
        {
            AppPrefs.setDisOnLock(activity, Boolean.TRUE);
        }
    }
}
