package net.dorvodex.android.dorvodex.settings;

import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

/**
 * Binds SettingsFragment's views by id and wires its click handler; unbind() releases them.
 */
public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SettingsFragment target;

  /**
   * Kept so that unbind can remove the click listeners.
   */
  private View updateVersionView;
  private View disableDebubModeView;
  private View cancelDialogView;
  private View updateVersionLayoutView;
  private View networkSetView;
  private View userSetDnsView;
  private View retrieveAccountView;
  private View uploadLogTextViewView;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.setting_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAutoContentSwitch = Utils.findRequiredViewAsType(source, R.id.autoContent_switch, "field 'mAutoContentSwitch'", SwitchCompat.class);
    target.mBootSwitch = Utils.findRequiredViewAsType(source, R.id.boot_switch, "field 'mBootSwitch'", SwitchCompat.class);
    target.mOpenNotifyShow = Utils.findRequiredViewAsType(source, R.id.open_notify_show, "field 'mOpenNotifyShow'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.update_version, "field 'mUpdateVersionText' and method 'onClick'");
    target.mUpdateVersionText = Utils.castView(view, R.id.update_version, "field 'mUpdateVersionText'", TextView.class);
    updateVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCurrentVersionName = Utils.findRequiredViewAsType(source, R.id.current_version_name, "field 'mCurrentVersionName'", TextView.class);
    target.mCurrentDns = Utils.findRequiredViewAsType(source, R.id.current_dns, "field 'mCurrentDns'", TextView.class);
    view = Utils.findRequiredView(source, R.id.disable_debubMode, "field 'mDisableDebubMode' and method 'onClick'");
    target.mDisableDebubMode = Utils.castView(view, R.id.disable_debubMode, "field 'mDisableDebubMode'", TextView.class);
    disableDebubModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mDebugDialog = Utils.findRequiredView(source, R.id.share_dialog_view, "field 'mDebugDialog'");
    target.mDialogBottom = Utils.findRequiredViewAsType(source, R.id.dialog_bottom, "field 'mDialogBottom'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.cancelDialog, "method 'onClick'");
    cancelDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_version_Layout, "method 'onClick'");
    updateVersionLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.network_set, "method 'onClick'");
    networkSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_set_dns, "method 'onClick'");
    userSetDnsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.retrieve_account, "method 'onClick'");
    retrieveAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_logTextView, "method 'onClick'");
    uploadLogTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mAutoContentSwitch = null;
    target.mBootSwitch = null;
    target.mOpenNotifyShow = null;
    target.mUpdateVersionText = null;
    target.mCurrentVersionName = null;
    target.mCurrentDns = null;
    target.mDisableDebubMode = null;
    target.mDebugDialog = null;
    target.mDialogBottom = null;

    updateVersionView.setOnClickListener(null);
    updateVersionView = null;
    disableDebubModeView.setOnClickListener(null);
    disableDebubModeView = null;
    cancelDialogView.setOnClickListener(null);
    cancelDialogView = null;
    updateVersionLayoutView.setOnClickListener(null);
    updateVersionLayoutView = null;
    networkSetView.setOnClickListener(null);
    networkSetView = null;
    userSetDnsView.setOnClickListener(null);
    userSetDnsView = null;
    retrieveAccountView.setOnClickListener(null);
    retrieveAccountView = null;
    uploadLogTextViewView.setOnClickListener(null);
    uploadLogTextViewView = null;

    super.unbind();
  }
}
