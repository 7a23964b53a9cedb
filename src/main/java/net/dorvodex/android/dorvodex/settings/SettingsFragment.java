/*
 * Settings screen that restores three preference switches, shows the app version and the stored
 * DNS, and hosts a hidden debug panel that opens on a device shake or on rapid taps of the version
 * row. User actions go out through the presenter given to setPresenter: update check, host save,
 * DNS refresh, account retrieval and log upload. Results come back through the
 * SettingsContract.View callbacks, which dismiss the shared progress dialog and report by toast or
 * dialog. Views are bound in onCreateView before initUI touches them. The result callbacks check
 * isAdded, so they do nothing once the fragment is detached.
 */
package net.dorvodex.android.dorvodex.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.utils.Utils;

import com.facebook.FacebookSdk;
import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.UpdateInfo;
import net.dorvodex.android.dorvodex.debug.DebugActivity;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.SharePreFile;

/**
 * One instance receives switch changes, shake events and presenter results, because it is the
 * listener for all three.
 */
public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, ShakeListener.OnShakeListener, SettingsContract.View {

    @BindView(R.id.setting_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.autoContent_switch)
    SwitchCompat mAutoContentSwitch;
    @BindView(R.id.boot_switch)
    SwitchCompat mBootSwitch;
    @BindView(R.id.open_notify_show)
    SwitchCompat mOpenNotifyShow;
    @BindView(R.id.update_version)
    TextView mUpdateVersionText;
    @BindView(R.id.current_version_name)
    TextView mCurrentVersionName;
    @BindView(R.id.current_dns)
    TextView mCurrentDns;
    @BindView(R.id.disable_debubMode)
    TextView mDisableDebubMode;
    /**
     * The panel view that slides in and out; mDialogBottom below is its container, whose
     * visibility and clickability change 300 ms after a slide starts.
     */
    @BindView(R.id.share_dialog_view)
    View mDebugDialog;
    @BindView(R.id.dialog_bottom)
    FrameLayout mDialogBottom;


    /**
     * Stops onShake from sliding the panel in again while it is up. Only the cancel button's
     * delayed runnable sets it back to false.
     */
    private boolean isDialogShowing = false;
    private Animation mAnimBottomToTop;
    private Animation mAnimTopToBottom;
    /**
     * Counts consecutive version-row taps that each come within 350 ms of the previous tap; a
     * slower tap resets it to 0.
     */
    private int VERSION_CLICK_COUNT = 0;
    private int DEBUG_CLICK_COUNT = 0;
    /**
     * Timestamp of the last tap, shared by the toolbar counter and the version-row counter, so a
     * tap on either one restarts the timing window of the other.
     */
    private long clickTime = 0;

    private SettingsActivity mActivity;
    private ShakeListener mShaker;
    /**
     * Mirrors the stored debug-mode string, so the toggle knows which value to write next.
     */
    private boolean isDebugMode;
    private SettingsContract.Presenter mSettingPresenter;

    Unbinder unbinder;
    /**
     * Created on first use by showProgressDialog and reused after that; each presenter result
     * callback dismisses it.
     */
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_frag, container, false);
        // Binding has to come before initUI, which dereferences every bound view.
        unbinder = ButterKnife.bind(this, view);
        initUI();
        return view;
    }

    private void initUI() {
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "Dorvodex-Android.ttf");
        // The cast throws ClassCastException unless the host activity is a SettingsActivity;
        // initToolbar and the debug-mode lookup below both rely on mActivity.
        mActivity = (SettingsActivity) getActivity();
        initToolbar();
        mUpdateVersionText.setTypeface(face);
        DorvodexUtil.setIconBackground(FacebookSdk.getApplicationContext(), mUpdateVersionText);
        // The listeners are attached before the saved values are applied. If a stored value
        // differs from the layout's initial state, setChecked fires onCheckedChanged, which writes
        // the same value back and logs it.
        mAutoContentSwitch.setOnCheckedChangeListener(this);
        mBootSwitch.setOnCheckedChangeListener(this);
        mOpenNotifyShow.setOnCheckedChangeListener(this);
        // Each switch defaults to on when its key has never been stored.
        mAutoContentSwitch.setChecked(SharePreFile.getBoolean(getContext(), "AutoConnect", true));
        mBootSwitch.setChecked(SharePreFile.getBoolean(getContext(), "BootConnect", true));
        mOpenNotifyShow.setChecked(SharePreFile.getBoolean(getContext(), "UmengNotifyShow", true));
        // Appends the package version name, or nothing when getVersionName cannot read it.
        mCurrentVersionName.setText(getActivity().getResources().getString(R.string.current_version) + getVersionName());

        //滑入 滑出动画
        mAnimBottomToTop = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_bottom_to_top);
        mAnimTopToBottom = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_top_to_bottom);
        SharedPreferences sp = mActivity.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as "no". Any other stored value, such as "yes", compared without
        // regard to case, counts as debug mode on.
        if (sp.getString(Constant.SHARED_PREF_SETTING_DEBUG_MODE, "no").equalsIgnoreCase("no")) {
            mDisableDebubMode.setText(R.string.Settings_shakeMenuItem_enable_debug_mode);
            isDebugMode = false;
        } else {
            isDebugMode = true;
            mDisableDebubMode.setText(R.string.Settings_shakeMenuItem_disable_debug_mode);
        }
        // Shake detection starts here; onPause and onResume then pause and resume it with the
        // fragment.
        mShaker = new ShakeListener(getActivity());
        mShaker.setOnShakeListener(this);
        mShaker.resume();
        String dns = SharePreFile.getString(FacebookSdk.getApplicationContext(), "user_set_dns", "8.8.8.8");
        mCurrentDns.setText(FacebookSdk.getApplicationContext().getString(R.string.current_dns) + dns);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops shake callbacks while the fragment is not in the foreground.
        mShaker.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mShaker.resume();
    }

    private void initToolbar() {
        mActivity.setSupportActionBar(mToolbar);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.Settings_title));
            // Elevation of 4 dp, converted to pixels for the current screen density.
            actionBar.setElevation(DorvodexUtil.dip2px(4.0F, getContext()));
        }

        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 550 ms of the previous one increments the count; a slower tap
                // restarts it at 0. Example: the first tap sets 0 and the next six quick taps
                // bring it to 6, so the seventh tap overall passes the test below.
                if (System.currentTimeMillis() - clickTime < 550) {
                    DEBUG_CLICK_COUNT++;
                    clickTime = System.currentTimeMillis();
                } else {
                    clickTime = System.currentTimeMillis();
                    DEBUG_CLICK_COUNT = 0;
                }
                if (DEBUG_CLICK_COUNT > 5) {
                    startActivity(new Intent(getContext(), DebugActivity.class));
                    // Applies the enter and leave animations to the DebugActivity launch.
                    mActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                }
            }
        });
    }

    @OnClick({R.id.cancelDialog, R.id.disable_debubMode, R.id.update_version_Layout, R.id.update_version, R.id.network_set, R.id.user_set_dns, R.id.retrieve_account, R.id.upload_logTextView})
    public void onClick(View monView) {
        switch (monView.getId()) {
            case R.id.cancelDialog:
                // Slides the panel out now; the container is hidden and made unclickable 300 ms
                // later, so the slide-out plays before the view disappears.
                mDebugDialog.startAnimation(mAnimTopToBottom);
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDialogBottom.setClickable(false);
                        mDialogBottom.setVisibility(View.GONE);
                        isDialogShowing = false;
                    }
                }, 300);
                break;
            case R.id.disable_debubMode:
                // Writes the opposite of the current mode, keeps isDebugMode in step with the
                // stored value and swaps the label to the next action.
                if (!isDebugMode) {
                    SharedPreferences sp = mActivity.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(Constant.SHARED_PREF_SETTING_DEBUG_MODE, "yes");
                    editor.apply();
                    isDebugMode = true;
                    mDisableDebubMode.setText(R.string.Settings_shakeMenuItem_disable_debug_mode);
                } else {
                    SharedPreferences sp = mActivity.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(Constant.SHARED_PREF_SETTING_DEBUG_MODE, "no");
                    editor.apply();
                    isDebugMode = false;
                    mDisableDebubMode.setText(R.string.Settings_shakeMenuItem_enable_debug_mode);
                }
                // Sent after either branch, so receivers inside the app registered for this action
                // can re-read the stored debug mode.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("cc.calmenix.debug.mode.update"));
                break;
            case R.id.update_version_Layout:
                // The same counting scheme as the toolbar with a 350 ms window. The first tap sets
                // 0 and taps two to six raise it to 5, so six quick taps open the panel.
                if (System.currentTimeMillis() - clickTime < 350) {
                    VERSION_CLICK_COUNT++;
                    clickTime = System.currentTimeMillis();
                } else {
                    clickTime = System.currentTimeMillis();
                    VERSION_CLICK_COUNT = 0;
                }
                if (VERSION_CLICK_COUNT > 4) {
                    // Starting again from 0 means another six quick taps are needed to trigger the
                    // panel again.
                    VERSION_CLICK_COUNT = 0;
                    mDebugDialog.startAnimation(mAnimBottomToTop);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDialogBottom.setVisibility(View.VISIBLE);
                            // The flag is set only after the 300 ms delay, unlike onShake, which
                            // sets it at once.
                            isDialogShowing = true;
                            mDialogBottom.setClickable(true);
                        }
                    }, 300);
                }
                break;
            case R.id.update_version:
                // isFastDoubleClick filters out repeated taps, so a burst of taps sends one update
                // request.
                if (!DorvodexUtil.isFastDoubleClick()) {
                    mSettingPresenter.updateAPK();
                }
                break;
            case R.id.network_set:
                // true edits the API host and false edits the DNS; both cases share one dialog.
                showInputDialog(true);
                break;
            case R.id.user_set_dns:
                showInputDialog(false);
                break;
            case R.id.retrieve_account:
                checkPermission();
                break;
            case R.id.upload_logTextView:
                // The progress dialog is shown before the call; pushLogFileSuccess or onError
                // dismisses it.
                showProgressDialog();
                mSettingPresenter.pushlogFile();
                break;
            default:
                break;
        }
    }


    /**
     * Builds a borderless, untitled input dialog whose title, hint and validation depend on
     * isNetWork. Only the OK and cancel buttons close it, because touches outside are ignored.
     */
    private void showInputDialog(final boolean isNetWork) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_input_text);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = dialog.findViewById(R.id.dialog_title);
        if (isNetWork) {
            title.setText(FacebookSdk.getApplicationContext().getResources().getString(R.string.host_api_setting));
        } else {
            title.setText(FacebookSdk.getApplicationContext().getResources().getString(R.string.dns_title));
        }
        final EditText inputText = dialog.findViewById(R.id.input_dns);
        if (isNetWork) {
            // The host field's hint is the Constant.HOST_API value, while the DNS field's hint is
            // the stored DNS.
            inputText.setHint(Constant.HOST_API);
        } else {
            String dns = SharePreFile.getString(FacebookSdk.getApplicationContext(), "user_set_dns", "8.8.8.8");
            inputText.setHint(dns);
        }
        TextView okButton = dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        DorvodexUtil.setIconBackground(FacebookSdk.getApplicationContext(), okButton);
        DorvodexUtil.setIconBackground(FacebookSdk.getApplicationContext(), cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputStr = inputText.getText().toString();
                if (isNetWork) {
                    // The trimmed input must be non-empty and pass isHostName; otherwise a toast
                    // is shown and nothing is saved.
                    if ("".equalsIgnoreCase(inputStr.trim()) || !DorvodexUtil.isHostName(inputStr.trim())) {
                        Toast.makeText(mActivity, FacebookSdk.getApplicationContext().getResources().getString(R.string.host_api_error), Toast.LENGTH_SHORT).show();
                    } else {
                        mSettingPresenter.saveApiHost(inputStr.trim());
                    }
                } else {
                    // The DNS is accepted only if isIP approves the trimmed text; on success it is
                    // stored and the label is updated right away.
                    if ("".equalsIgnoreCase(inputStr.trim()) || !DorvodexUtil.isIP(inputStr.trim())) {
                        Toast.makeText(mActivity, FacebookSdk.getApplicationContext().getResources().getString(R.string.input_ip_error), Toast.LENGTH_SHORT).show();
                    } else {
                        SharePreFile.putString(FacebookSdk.getApplicationContext(), "user_set_dns", inputStr.trim());
                        mCurrentDns.setText(FacebookSdk.getApplicationContext().getString(R.string.current_dns) + inputStr.trim());
                    }
                }
                // Runs after either branch, even when the input was rejected, and always passes
                // the stored DNS trimmed.
                if (mSettingPresenter != null) {
                    String dns = SharePreFile.getString(FacebookSdk.getApplicationContext(), "user_set_dns", "8.8.8.8");
                    mSettingPresenter.refreshHostIp(dns.trim());
                }
                // The dialog closes on OK whether or not the input was accepted.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Account retrieval needs READ_PHONE_STATE. From API 23 on it is checked at runtime; below
     * that, permissions are granted at install, so the request goes straight to the presenter.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {android.Manifest.permission.READ_PHONE_STATE};
            int permissionCheck = mActivity.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // An already granted permission is routed through onRequestPermissionsResult with
                // a made-up granted result, so both paths share the same follow-up code.
                onRequestPermissionsResult(101, perms, new int[]{PackageManager.PERMISSION_GRANTED});
            } else {
                requestPermissions(perms, 101);
            }
        } else {
            showProgressDialog();
            mSettingPresenter.retrieveAccount();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101, the code used by checkPermission, is handled here.
        if (requestCode == 101) {
            // an interrupted request delivers no results
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getContext(), getString(R.string.Settings_msg_abandon_old_account), Toast.LENGTH_SHORT).show();
            } else {
                showProgressDialog();
                mSettingPresenter.retrieveAccount();
            }
        }
    }

    private void showProgressDialog() {
        // A single dialog instance is created on the first call and shown again on later calls.
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = Utils.createProgressDialog(getContext());
            progressDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.bind(getActivity()).unbind();
    }

    public static SettingsFragment getInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so view bindings are released here rather than in
        // onDestroy.
        unbinder.unbind();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch stores isChecked under its own key: AutoConnect, BootConnect or
        // UmengNotifyShow. The same keys are read back in initUI, and each change is logged.
        switch (buttonView.getId()) {
            case R.id.autoContent_switch:
                if (isChecked) {
                    SharePreFile.putBoolean(getContext(), "AutoConnect", true);
                } else {
                    SharePreFile.putBoolean(getContext(), "AutoConnect", false);
                }
                DorvodexLogger.debugAndSave("自动重连 : " + isChecked);
                break;
            case R.id.boot_switch:
                if (isChecked) {
                    SharePreFile.putBoolean(getContext(), "BootConnect", true);
                } else {
                    SharePreFile.putBoolean(getContext(), "BootConnect", false);
                }
                DorvodexLogger.debugAndSave("开机启动 : " + isChecked);
                break;
            case R.id.open_notify_show:
                if (isChecked) {
                    SharePreFile.putBoolean(getContext(), "UmengNotifyShow", true);
                } else {
                    SharePreFile.putBoolean(getContext(), "UmengNotifyShow", false);
                }
                DorvodexLogger.debugAndSave("是否开启友盟通知栏显示: " + isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the package version name. It returns an empty string when that name is null or the
     * package lookup throws NameNotFoundException, so the label above never shows "null".
     */
    private String getVersionName() {
        String version = "";
        try {
            PackageInfo pkg = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = pkg.versionName;
            version = (version == null) ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            DorvodexLogger.debugAndSave("Unexpected Exception caught: " + e.toString());
        }
        return version;
    }

    @Override
    public void onShake() {
        // The flag is set before the animation starts, so more shakes during the 300 ms delay
        // cannot start a second slide-in.
        if (!this.isDialogShowing) {
            this.isDialogShowing = true;
            mDebugDialog.startAnimation(mAnimBottomToTop);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDialogBottom.setClickable(true);
                    mDialogBottom.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
    }

    @Override
    public void setPresenter(SettingsContract.Presenter presenter) {
        // checkNotNull throws NullPointerException with this message when presenter is null; the
        // click handlers call mSettingPresenter without a null check.
        mSettingPresenter = Preconditions.checkNotNull(presenter, "presenter cannot be null!");
    }

    @Override
    public void onError(int stateCode, String errorMsg) {
        // Does nothing once the fragment is detached, where getActivity and resource lookups would
        // not work.
        if (isAdded()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // State codes 1 and 101 both show the is_latest_version string. Any other code shows
            // errorMsg, or a generic internal-error message when errorMsg is null or empty.
            switch (stateCode) {
                case 1:
                case 101:
                    Toast.makeText(mActivity, getActivity().getResources().getString(R.string.is_latest_version), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.common_msg_internal_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void pushLogFileSuccess() {
        if (isAdded()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(getActivity(), getString(R.string.Settings_msg_log_uploaded), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void retireAccountSuccess(@NonNull String msg) {
        if (isAdded()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showSuccessDialog(msg);
        }
    }

    @Override
    public void showRidNotMatch() {
        if (isAdded()) {
            SettingsActivity settingsActivity = (SettingsActivity) getActivity();
            settingsActivity.resetSharePreFile();
            Toast.makeText(getActivity(), getString(R.string.common_msg_device_removed_from_account), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("deviceRemoved", "yes");
            startActivity(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.animation_enter_home,
                    R.anim.animation_leave_home);
        }
    }

    @Override
    public void newVersionMsg(@NonNull UpdateInfo updateInfo) {
        // Hands the update details to the host activity, checking both isAdded and that mActivity
        // was set by initUI.
        if (isAdded() && mActivity != null) {
            mActivity.UpdateApk(updateInfo);
        }
    }

    /**
     * Shows message under a fixed success title in a one-button dialog. The left button is hidden
     * and the right button only dismisses.
     */
    public void showSuccessDialog(String message) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.custom_message_dialog);
        TextView title = dialog.findViewById(R.id.title);
        TextView contentMessage =  dialog.findViewById(R.id.content);
        TextView leftButton =  dialog.findViewById(R.id.left_btn);
        TextView rightButton =  dialog.findViewById(R.id.right_btn);

        title.setText(getString(R.string.common_text_SUCCESS));
        contentMessage.setText(message);

        leftButton.setVisibility(View.GONE);

        rightButton.setText(getString(R.string.common_text_OK));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
