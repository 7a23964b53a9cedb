/*
 * Assigns BuyFragment's five @BindView fields by resource id after the base class binds its own,
 * and clears them on unbind. findRequiredViewAsType throws when a view is absent or of another
 * type, so the buy_fragment layout must contain all five ids. BuyFragment.onDestroyView triggers
 * unbind; a second call throws IllegalStateException because target is already null.
 */
package net.dorvodex.android.dorvodex.purchase;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

public class BuyFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Kept only until unbind; null afterwards marks the bindings as cleared.
   */
  private BuyFragment target;

  @UiThread
  public BuyFragment_ViewBinding(BuyFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mBuyTopToolBar = Utils.findRequiredViewAsType(source, R.id.buy_top_toolBar, "field 'mBuyTopToolBar'", Toolbar.class);
    target.mBuyHelp = Utils.findRequiredViewAsType(source, R.id.buy_help, "field 'mBuyHelp'", TextView.class);
    target.mBuyListRecyclerView = Utils.findRequiredViewAsType(source, R.id.buy_list_recyclerView, "field 'mBuyListRecyclerView'", RecyclerView.class);
    target.mBuyListRootRefresh = Utils.findRequiredViewAsType(source, R.id.buy_list_root_refresh, "field 'mBuyListRootRefresh'", SwipeRefreshLayout.class);
    target.mBuyListTip = Utils.findRequiredViewAsType(source, R.id.buy_list_tip, "field 'mBuyListTip'", TextView.class);
  }

  @Override
  public void unbind() {
    BuyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBuyTopToolBar = null;
    target.mBuyHelp = null;
    target.mBuyListRecyclerView = null;
    target.mBuyListRootRefresh = null;
    target.mBuyListTip = null;

    super.unbind();
  }
}
