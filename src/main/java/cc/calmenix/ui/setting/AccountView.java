/*
 * Settings panel that shows the generated account name, the bound username and the invited count,
 * and starts account work when its button is tapped. refresh reads the registration state from
 * AccountGenerator and AppPrefs and sets the click handlers to match it. Tapping the account row
 * or the username row copies its text to the clipboard. Task callbacks clear the matching task
 * field so a new run can start, then pass the event on to the listeners given in setListeners;
 * callbacks that arrive before that are dropped.
 */
package cc.calmenix.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.pay.AccountRefreshListener;
import cc.calmenix.pay.AccountRefreshTask;
import cc.calmenix.pay.AutoAccountTask;
import cc.calmenix.pay.WalletCallback;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.util.AccountGenerator;

public class AccountView extends LinearLayout implements View.OnClickListener, WalletCallback, AccountRefreshListener
{
    private Button commandButton;
    private TextView autoLabel;
    private TextView autoText;
    private TextView bindLabel;
    private TextView bindText;
    private TextView invitedText;
    /**
     * Holds the application context and is also read by AccountRegisterClickListener.
     */
    Context context;

    /**
     * Non-null while a run is in progress; onClick checks it so that only one AutoAccountTask runs
     * at a time.
     */
    private AutoAccountTask loginTask = null;
    /**
     * Non-null while a refresh runs; onError checks it so it does not start a second refresh.
     */
    private AccountRefreshTask refreshTask = null;

    private WalletCallback firstListener = null;
    private AccountRefreshListener secondListener = null;

    public AccountView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The application context is stored, so the tasks and clipboard calls made from this view
        // get it instead of the activity.
        this.context = context.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.view_setting_account, this, true);
        commandButton = (Button) findViewById(R.id.command_button);
        autoLabel = (TextView) findViewById(R.id.setting_account_label_auto);
        autoText = (TextView) findViewById(R.id.setting_account_auto);
        bindLabel = (TextView) findViewById(R.id.setting_account_label_bind);
        bindText = (TextView) findViewById(R.id.setting_account_bind);
        invitedText = (TextView) findViewById(R.id.setting_account_invited);
    }

    public final void refresh()
    {
        boolean registered = false;

        // Stays null when the account is not registered, which makes the username row show n/a
        // further down.
        String username = null;
        int invited = 0;

        AccountGenerator accountGen = AccountGenerator.getInstance(context);
        if (accountGen.isRegistered())
        {
            registered = true;
            username = AppPrefs.getUsername(context);
            invited = AppPrefs.getInvitedPerson(context);
        }

        if (registered)
        {
            autoText.setText(accountGen.getFormattedUserName());
            autoLabel.setOnClickListener(this);
            autoText.setOnClickListener(this);

            // Registered and bound to a username: the button is hidden and its listener removed.
            // Registered without a username: the button offers login or registration through the
            // group manager.
            if (!TextUtils.isEmpty(username))
            {
                commandButton.setVisibility(View.GONE);
                commandButton.setOnClickListener(null);
            }
            else
            {
                commandButton.setText(R.string.setting_account_login_or_reg);
                commandButton.setOnClickListener(new AccountRegisterClickListener(this));
                commandButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Not registered: the button reads register, and its clicks come back to onClick,
            // which starts an AutoAccountTask.
            autoText.setText(R.string.general_n_a);
            autoLabel.setOnClickListener(null);
            autoText.setOnClickListener(null);

            commandButton.setText(R.string.setting_account_register);
            commandButton.setOnClickListener(this);
            commandButton.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(username))
        {
            bindText.setText(username);
            bindLabel.setOnClickListener(this);
            bindText.setOnClickListener(this);
        }
        else
        {
            bindText.setText(R.string.general_n_a);
            bindLabel.setOnClickListener(null);
            bindText.setOnClickListener(null);
        }
        // For example, 3 invited people gives "3" followed by the persons string; an unregistered
        // account shows 0.
        invitedText.setText(invited + context.getString(R.string.setting_account_persons));
    }

    @Override
    public final void onReady()
    {
        if (firstListener != null)
        {
            firstListener.onReady();
        }
    }

    @Override
    public final void onSuccess()
    {
        // The refresh has finished; clearing the field lets onError start another refresh later.
        refreshTask = null;
        if (secondListener != null)
        {
            secondListener.onSuccess();
        }
    }

    @Override
    public final void onFailure()
    {
        refreshTask = null;
        if (secondListener != null)
        {
            secondListener.onFailure();
        }
    }

    @Override
    public final void onError()
    {
        // The login run ended with an error. A refresh is started unless one is already running,
        // and its result comes back through onSuccess or onFailure.
        loginTask = null;
        if (refreshTask == null)
        {
            refreshTask = new AccountRefreshTask(context);
            refreshTask.setListener(this);
            refreshTask.execute();
        }
        if (firstListener != null)
        {
            firstListener.onError();
        }
    }

    @Override
    public final void onClose()
    {
        // Clearing the run lets the command button start a new one.
        loginTask = null;
        if (firstListener != null)
        {
            firstListener.onClose();
        }
    }

    @Override public void onClick(final View v)
    {
        // Stays empty for any id not listed below, so nothing gets copied for those views.
        String text = "";
        TextView indoView = null;

        switch (v.getId())
        {
            case R.id.command_button:
                // Taps while a run is active are ignored.
                if (loginTask == null)
                {
                    loginTask = new AutoAccountTask(context);
                    loginTask.setListener(this);
                    loginTask.execute();
                }
                // Returns instead of breaking, so the clipboard step below is skipped.
                return;
            case R.id.setting_account_label_auto:
            case R.id.setting_account_auto:
                text = autoText.getText().toString();
                indoView = autoText;
                break;
            case R.id.setting_account_label_bind:
            case R.id.setting_account_bind:
                text = bindText.getText().toString();
                indoView = bindText;
                break;
        }

        // The n/a text is not empty, but refresh removes these row listeners whenever a row shows
        // n/a, so it never reaches this point.
        if (!TextUtils.isEmpty(text))
        {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("SC", text);
            clipboard.setPrimaryClip(clip);

            // The toast shows the copied text followed by the copy message, placed next to the
            // value view that was copied.
            ToastHelper.makeAnchoredTextToast(
                context,
                text + context.getResources().getString(R.string.clip_copy_uid),
                Toast.LENGTH_SHORT,
                indoView, 5).show();
        }
    }

    /**
     * Either argument may be null; the callbacks for that listener are then not passed on.
     */
    public void setListeners(WalletCallback listener1, AccountRefreshListener listener2)
    {
        firstListener = listener1;
        secondListener = listener2;
    }
}
