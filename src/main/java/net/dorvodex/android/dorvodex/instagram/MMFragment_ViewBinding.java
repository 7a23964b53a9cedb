/*
 * Connects MMFragment's view fields and its click handler to the inflated layout, and releases
 * them again. The constructor looks up each required view by id and assigns it directly into the
 * fragment's package-private fields. It then routes clicks on the commit button to onClick through
 * a debouncing listener. unbind may run only once: it clears every field and removes the listener.
 */
package net.dorvodex.android.dorvodex.instagram;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

public class MMFragment_ViewBinding implements Unbinder {
  private MMFragment target;

  /**
   * Keeps the clickable view so that unbind can detach its listener.
   */
  private View view2131296582;

  @UiThread
  public MMFragment_ViewBinding(final MMFragment target, View source) {
    this.target = target;

    View view;
    target.mInsMmRl = Utils.findRequiredViewAsType(source, R.id.ins_mm_rl, "field 'mInsMmRl'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ins_mm_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mLlShowNoData = Utils.findRequiredViewAsType(source, R.id.ll_show_no_data, "field 'mLlShowNoData'", LinearLayout.class);
    target.mSideBar = Utils.findRequiredViewAsType(source, R.id.ins_side_bar, "field 'mSideBar'", SideBar.class);
    target.mInsShowDialog = Utils.findRequiredViewAsType(source, R.id.ins_show_dialog, "field 'mInsShowDialog'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ins_search_bt_commit, "method 'onClick'");
    view2131296582 = view;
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
    MMFragment target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInsMmRl = null;
    target.mRefreshLayout = null;
    target.mLlShowNoData = null;
    target.mSideBar = null;
    target.mInsShowDialog = null;

    view2131296582.setOnClickListener(null);
    view2131296582 = null;
  }
}
