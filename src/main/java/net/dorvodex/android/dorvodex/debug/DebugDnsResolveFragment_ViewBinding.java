/*
 * Connects each @BindView field of DebugDnsResolveFragment to its view in the inflated layout and
 * later clears those fields. The constructor looks up every id under source and assigns the cast
 * view to the matching field; findRequiredViewAsType throws, naming the field, if a view is
 * missing or has the wrong type. unbind drops the fragment reference and nulls each field, and a
 * second call throws because the reference is already gone.
 */
package net.dorvodex.android.dorvodex.debug;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

public class DebugDnsResolveFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how unbind detects a repeated call.
   */
  private DebugDnsResolveFragment target;

  @UiThread
  public DebugDnsResolveFragment_ViewBinding(DebugDnsResolveFragment target, View source) {
    this.target = target;

    // The quoted field name appears only in the error message raised when the id is missing or the
    // view has another type.
    target.mSetFlagIp = Utils.findRequiredViewAsType(source, R.id.et_set_ip, "field 'mSetFlagIp'", EditText.class);
    target.mSetHost = Utils.findRequiredViewAsType(source, R.id.et_host, "field 'mSetHost'", EditText.class);
    target.mSetPort = Utils.findRequiredViewAsType(source, R.id.et_port, "field 'mSetPort'", EditText.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_selected, "field 'mRadioGroup'", RadioGroup.class);
    target.mDnsResolveStart = Utils.findRequiredViewAsType(source, R.id.button2, "field 'mDnsResolveStart'", Button.class);
    target.mTvShowText = Utils.findRequiredViewAsType(source, R.id.textView8, "field 'mTvShowText'", TextView.class);
    target.mDnsResolveResult = Utils.findRequiredViewAsType(source, R.id.tv_dns_resolve_result, "field 'mDnsResolveResult'", TextView.class);
    target.mBtSure = Utils.findRequiredViewAsType(source, R.id.bt_sure, "field 'mBtSure'", Button.class);
    target.mSetDns = Utils.findRequiredViewAsType(source, R.id.et_dns, "field 'mSetDns'", EditText.class);
    target.mRbTcp = Utils.findRequiredViewAsType(source, R.id.rb_tcp, "field 'mRbTcp'", RadioButton.class);
    target.mRbUdp = Utils.findRequiredViewAsType(source, R.id.rb_udp, "field 'mRbUdp'", RadioButton.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'mTvDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugDnsResolveFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call hits the exception above instead of clearing
    // again.
    this.target = null;

    // Nulling the fields lets the views be collected and lets the fragment's own null checks see
    // that the view is gone.
    target.mSetFlagIp = null;
    target.mSetHost = null;
    target.mSetPort = null;
    target.mRadioGroup = null;
    target.mDnsResolveStart = null;
    target.mTvShowText = null;
    target.mDnsResolveResult = null;
    target.mBtSure = null;
    target.mSetDns = null;
    target.mRbTcp = null;
    target.mRbUdp = null;
    target.mTvDesc = null;
  }
}
