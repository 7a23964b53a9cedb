/*
 * Binds the views of one app list row to the fields of AppListAdapter.AppListViewHolder and clears
 * them again on unbind. The constructor resolves each view by id inside the row's root view.
 * unbind nulls the same seven fields so the holder drops its view references.
 */
package net.dorvodex.android.dorvodex.applist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

public class AppListAdapter$AppListViewHolder_ViewBinding implements Unbinder {
  private AppListAdapter.AppListViewHolder target;

  @UiThread
  public AppListAdapter$AppListViewHolder_ViewBinding(AppListAdapter.AppListViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing from the
    // layout or the view has a different type, so a layout change that drops one of these ids
    // breaks row creation.
    target.mStarIcon = Utils.findRequiredViewAsType(source, R.id.star_icon, "field 'mStarIcon'", TextView.class);
    target.mFlowTextView = Utils.findRequiredViewAsType(source, R.id.flow_textView, "field 'mFlowTextView'", TextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.app_list_switch, "field 'mSwitch'", SwitchCompat.class);
    target.mAppIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'mAppIcon'", ImageView.class);
    target.mAppTitleName = Utils.findRequiredViewAsType(source, R.id.app_titleName, "field 'mAppTitleName'", TextView.class);
    target.mFlowItem = Utils.findRequiredViewAsType(source, R.id.ll_flow, "field 'mFlowItem'", LinearLayout.class);
    target.mIconItem = Utils.findRequiredViewAsType(source, R.id.ll_icon, "field 'mIconItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppListAdapter.AppListViewHolder target = this.target;
    // A second unbind call is rejected because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStarIcon = null;
    target.mFlowTextView = null;
    target.mSwitch = null;
    target.mAppIcon = null;
    target.mAppTitleName = null;
    target.mFlowItem = null;
    target.mIconItem = null;
  }
}
