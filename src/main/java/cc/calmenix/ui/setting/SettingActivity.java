/*
 * Settings screen that holds the account panel, three preference switches and a version row with
 * an update check. onCreate wires the views and listeners, registers the activity for the account
 * panel's callbacks and starts an account refresh. onResume reads the preferences again each time
 * the screen returns, so the switches follow the stored values rather than their last position.
 * Account and wallet callbacks show or hide the frozen overlay and refresh the account panel.
 * Every callback checks isFinishing first, so a result that arrives while the activity is closing
 * changes no views.
 */
package cc.calmenix.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.PromotionNotify;
import cc.calmenix.custom_control.SimpleIndicator;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.database.DaoManager;
import cc.calmenix.pay.AccountRefreshListener;
import cc.calmenix.pay.AccountRefreshTask;
import cc.calmenix.pay.WalletCallback;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.ui.CalmenixBanner;
import cc.calmenix.update.UpdateActivity;
import cc.calmenix.update.UpdateChecker;
import cc.calmenix.update.UpdateListener;
import cc.calmenix.update.UpdateStore;
import cc.calmenix.util.AppUtils;

public class SettingActivity extends Activity implements WalletCallback, AccountRefreshListener, UpdateListener
{
    private CalmenixBanner banner;
    private AccountView accountView;
    private SettingView frontSwitch;
    private SettingView reconnectionView;
    private SettingView autoDisconnectView;
    ClickSettingView versionView;
    private SimpleIndicator frozenIndicator;
    private PromotionNotify promotionNotify;

    /**
     * Non-null while an update check runs. The click listener reads it to allow only one check at
     * a time, and onResult clears it.
     */
    UpdateChecker updateTask = null;

    @Override public final void onResult(final Boolean hasUpdate)
    {
        // Cleared before the finishing check, so the field never keeps a task that has finished.
        updateTask = null;

        if (!isFinishing())
        {
            versionView.getButton().setEnabled(true);
            if (hasUpdate)
            {
                // The stored update info is passed to UpdateActivity as a JSON string.
                UpdateActivity.start(this, UpdateStore.loadUpdateInfo(this).toJsonString());
            }
            else
            {
                ToastHelper.makeAnchoredToast(
                    this,
                    R.string.setting_check_version_latest,
                    Toast.LENGTH_LONG,
                    versionView.getButton(),
                    6).show();
            }
        }
    }

    @Override
    public final void onReady()
    {
        if (!isFinishing())
        {
            // The overlay is shown while the account run gets ready. onSuccess, onFailure and
            // onClose hide it, and onError replaces it with another message.
            frozenIndicator.showMessage(R.string.setting_register_frozen);
        }
    }

    @Override
    public final void onSuccess()
    {
        if (!isFinishing())
        {
            frozenIndicator.hideIndicator();
            accountView.refresh();
        }
    }

    @Override
    public final void onFailure()
    {
        // Handled the same way as success: the overlay is hidden and the panel reads the stored
        // state again.
        if (!isFinishing())
        {
            frozenIndicator.hideIndicator();
            accountView.refresh();
        }
    }

    @Override
    public final void onError()
    {
        if (!isFinishing())
        {
            frozenIndicator.showMessage(R.string.setting_user_info_frozen);

            // Runs once, guarded by the preference: the flow value from the database goes to the
            // promotion banner, then the flag is cleared so later errors skip this step.
            if (AppPrefs.isPrefAutoF(this))
            {
                long flow = DaoManager.getInstance(this).getGDao().getFlow();
                promotionNotify.setFlow(flow);
                promotionNotify.updateFlowText();
                AppPrefs.setPrefAutoF(this, Boolean.FALSE);
            }
        }
    }

    @Override
    public final void onClose()
    {
        if (!isFinishing())
        {
            frozenIndicator.hideIndicator();
            accountView.refresh();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        banner = (CalmenixBanner) findViewById(R.id.banner_setting);
        banner.setDelegation(this);
        banner.setSubTitle(R.string.setting_sub_title);
        banner.setBackEnabled(true);
        banner.showShareButton();
        banner.hideSettingButton();

        accountView = (AccountView) findViewById(R.id.setting_account);

        frontSwitch = (SettingView) findViewById(R.id.setting_front_switch);
        reconnectionView = (SettingView) findViewById(R.id.setting_reconnection);
        autoDisconnectView = (SettingView) findViewById(R.id.setting_auto_disconnect);
        versionView = (ClickSettingView) findViewById(R.id.setting_version);
        frozenIndicator = (SimpleIndicator) findViewById(R.id.screen_frozen);

        // Both kinds of callback from the account panel come back to this activity.
        accountView.setListeners(this, this);
        promotionNotify = (PromotionNotify) findViewById(R.id.promotion_notify);

        frontSwitch.setOnCheckedChangeListener(new FrontSwitchListener(this));

        reconnectionView.setOnCheckedChangeListener(new ReconnectionSwitchListener(this));

        autoDisconnectView.setOnCheckedChangeListener(new AutoDisconnectSwitchListener(this));

        versionView.setOnClickListener(new UpdateCheckClickListener(this));

        // A refresh starts each time the activity is created; its result arrives in onSuccess or
        // onFailure, which redraw the account panel.
        AccountRefreshTask refreshTask = new AccountRefreshTask(this);
        refreshTask.setListener(this);
        refreshTask.execute();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // State 1 means on and 2 means off; SettingView treats any value other than 1 as off.
        accountView.refresh();

        if (AppPrefs.isFsn(this))
        {
            frontSwitch.setState(1);
        }
        else
        {
            frontSwitch.setState(2);
        }

        if (AppPrefs.isAccRec(this))
        {
            reconnectionView.setState(1);
        }
        else
        {
            reconnectionView.setState(2);
        }

        if (AppPrefs.isDisOnLock(this))
        {
            autoDisconnectView.setState(1);
        }
        else
        {
            autoDisconnectView.setState(2);
        }

        // The installed app's version name becomes the version row's content text.
        versionView.setContent(AppUtils.getVersionName(this));
    }
}
