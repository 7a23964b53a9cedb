package net.dorvodex.android.dorvodex.instagram;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

/**
 * Binds WHFragment's views by id and wires its click handler; unbind() releases them.
 */
public class WHFragment_ViewBinding implements Unbinder {
  private WHFragment target;

  /**
   * Kept so that unbind can remove the click listeners.
   */
  private View insSearchBtCommitView;

  @UiThread
  public WHFragment_ViewBinding(final WHFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.mInsWhRl = Utils.findRequiredViewAsType(source, R.id.ins_wh_rl, "field 'mInsWhRl'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ins_wh_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mLlShowNoData = Utils.findRequiredViewAsType(source, R.id.ll_show_no_data, "field 'mLlShowNoData'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ins_search_bt_commit, "method 'onClick'");
    insSearchBtCommitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WHFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInsWhRl = null;
    target.mRefreshLayout = null;
    target.mLlShowNoData = null;

    insSearchBtCommitView.setOnClickListener(null);
    insSearchBtCommitView = null;
  }
}
