/*
 * Finds the scenes fragment's recycler view and swipe refresh layout in the inflated view and
 * assigns them to its fields. Unbind nulls those fields again, and a second unbind throws instead
 * of repeating the work.
 */
package net.dorvodex.android.dorvodex.messagecenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

public class ScenesMsgFragment_ViewBinding implements Unbinder {
  private ScenesMsgFragment target;

  @UiThread
  public ScenesMsgFragment_ViewBinding(ScenesMsgFragment target, View source) {
    this.target = target;

    target.mNotifyRecyclerView = Utils.findRequiredViewAsType(source, R.id.notify_recyclerView, "field 'mNotifyRecyclerView'", RecyclerView.class);
    target.mRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.refresh_recyclerView, "field 'mRefreshRecyclerView'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScenesMsgFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind hits the guard above.
    this.target = null;

    target.mNotifyRecyclerView = null;
    target.mRefreshRecyclerView = null;
  }
}
