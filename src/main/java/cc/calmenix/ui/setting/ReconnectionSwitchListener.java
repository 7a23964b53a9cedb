/*
 * Stores the reconnection preference and drives ConnectionMonitor from the switch. Turning the
 * switch off stops the monitor and then saves its settings. Turning it on only reloads the saved
 * settings; nothing here starts the monitor again.
 */
package cc.calmenix.ui.setting;

import android.widget.CompoundButton;

import cc.calmenix.network.accelerator.ConnectionMonitor;
import cc.calmenix.system.AppPrefs;

final class ReconnectionSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    private SettingActivity activity;

    ReconnectionSwitchListener(final SettingActivity activity)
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
            AppPrefs.setAccRec(activity, Boolean.FALSE);
            ConnectionMonitor.getInstance(activity).stop();
            ConnectionMonitor.getInstance(activity).saveSettings();
        }
        else
        {
            AppPrefs.setAccRec(activity, Boolean.TRUE);
            ConnectionMonitor.getInstance(activity).loadSettings();
        }
    }
}
