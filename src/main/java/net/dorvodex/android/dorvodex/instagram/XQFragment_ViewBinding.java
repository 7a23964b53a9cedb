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
 * Binds XQFragment's views by id and wires its click handler; unbind() releases them.
 */
public class XQFragment_ViewBinding implements Unbinder {
  private XQFragment target;

  /**
   * Kept so that unbind can remove the click listeners.
   */
  private View insSearchBtCommitView;

  @UiThread
  public XQFragment_ViewBinding(final XQFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.mInsXQRl = Utils.findRequiredViewAsType(source, R.id.ins_xq_rl, "field 'mInsXQRl'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ins_xq_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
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
    XQFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInsXQRl = null;
    target.mRefreshLayout = null;
    target.mLlShowNoData = null;

    insSearchBtCommitView.setOnClickListener(null);
    insSearchBtCommitView = null;
  }
}
