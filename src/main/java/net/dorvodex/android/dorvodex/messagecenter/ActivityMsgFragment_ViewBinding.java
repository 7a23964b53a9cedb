/*
 * Connects the fragment's view fields to views in an inflated layout and clears them again. The
 * constructor looks up each required id and checks its type, failing if a view is missing. unbind
 * sets every field back to null and can succeed only once.
 */
package net.dorvodex.android.dorvodex.messagecenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

public class ActivityMsgFragment_ViewBinding implements Unbinder {
  private ActivityMsgFragment target;

  @UiThread
  public ActivityMsgFragment_ViewBinding(ActivityMsgFragment target, View source) {
    this.target = target;

    target.mNotifyRecyclerView = Utils.findRequiredViewAsType(source, R.id.notify_recyclerView, "field 'mNotifyRecyclerView'", RecyclerView.class);
    target.mRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.refresh_recyclerView, "field 'mRefreshRecyclerView'", SwipeRefreshLayout.class);
    target.mMsgIcon = Utils.findRequiredViewAsType(source, R.id.msg_icon, "field 'mMsgIcon'", TextView.class);
    target.mMsgDesc = Utils.findRequiredViewAsType(source, R.id.msg_desc, "field 'mMsgDesc'", TextView.class);
    target.mNoDate = Utils.findRequiredViewAsType(source, R.id.no_date, "field 'mNoDate'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityMsgFragment target = this.target;
    // The target is cleared before the fields, so a second unbind call throws here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotifyRecyclerView = null;
    target.mRefreshRecyclerView = null;
    target.mMsgIcon = null;
    target.mMsgDesc = null;
    target.mNoDate = null;
  }
}
