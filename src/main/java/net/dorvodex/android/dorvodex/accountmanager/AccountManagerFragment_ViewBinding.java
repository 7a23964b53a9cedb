/*
 * Wires views of AccountManagerFragment's layout into its fields and clears them again, building
 * on BaseFragment_ViewBinding. The superclass binds first on construction and unbinds last. Each
 * ID is looked up in the inflated source view with findRequiredViewAsType, which fails if the view
 * is absent or of another type. unbind nulls every field and throws if called again.
 */
package net.dorvodex.android.dorvodex.accountmanager;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

public class AccountManagerFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private AccountManagerFragment target;

  @UiThread
  public AccountManagerFragment_ViewBinding(AccountManagerFragment target, View source) {
    // The base class binds its own fields before these.
    super(target, source);

    this.target = target;

    target.mToolbarAccountManager = Utils.findRequiredViewAsType(source, R.id.toolbar_accountManager, "field 'mToolbarAccountManager'", Toolbar.class);
    target.mUserPhoneNum = Utils.findRequiredViewAsType(source, R.id.user_phone_num, "field 'mUserPhoneNum'", TextView.class);
    target.mPhoneNumChange = Utils.findRequiredViewAsType(source, R.id.phone_num_change, "field 'mPhoneNumChange'", TextView.class);
    target.mGidCop = Utils.findRequiredViewAsType(source, R.id.gid_cop, "field 'mGidCop'", TextView.class);
    target.mExpireData = Utils.findRequiredViewAsType(source, R.id.expire_data, "field 'mExpireData'", TextView.class);
    target.mQuotaData = Utils.findRequiredViewAsType(source, R.id.quota_data, "field 'mQuotaData'", TextView.class);
    target.mGoBuy = Utils.findRequiredViewAsType(source, R.id.go_buy, "field 'mGoBuy'", TextView.class);
    target.mGid = Utils.findRequiredViewAsType(source, R.id.gid, "field 'mGid'", TextView.class);
    target.mRefreshDeviceRecyclerView = Utils.findRequiredViewAsType(source, R.id.refresh_device_RecyclerView, "field 'mRefreshDeviceRecyclerView'", RecyclerView.class);
    target.mRefreshDeviceList = Utils.findRequiredViewAsType(source, R.id.refresh_device_list, "field 'mRefreshDeviceList'", SwipeRefreshLayout.class);
    target.mDeviceNumber = Utils.findRequiredViewAsType(source, R.id.device_number, "field 'mDeviceNumber'", TextView.class);
    // mNbText takes R.id.nb_num and mNbNum takes R.id.nb, the same pairing as the @BindView
    // annotations on the fragment.
    target.mNbText = Utils.findRequiredViewAsType(source, R.id.nb_num, "field 'mNbText'", TextView.class);
    target.mNbNum = Utils.findRequiredViewAsType(source, R.id.nb, "field 'mNbNum'", TextView.class);
    target.mNbLinear = Utils.findRequiredViewAsType(source, R.id.nb_linear, "field 'mNbLinear'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AccountManagerFragment target = this.target;
    // Rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated call is detected by the check above.
    this.target = null;

    target.mToolbarAccountManager = null;
    target.mUserPhoneNum = null;
    target.mPhoneNumChange = null;
    target.mGidCop = null;
    target.mExpireData = null;
    target.mQuotaData = null;
    target.mGoBuy = null;
    target.mGid = null;
    target.mRefreshDeviceRecyclerView = null;
    target.mRefreshDeviceList = null;
    target.mDeviceNumber = null;
    target.mNbText = null;
    target.mNbNum = null;
    target.mNbLinear = null;

    // Base bindings are released last, the reverse of the constructor's order.
    super.unbind();
  }
}
