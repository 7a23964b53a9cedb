/*
 * Fills the four view fields of InsUpdateFragment after the base binding has filled the base class
 * fields, and on unbind empties them before the base class clears its own. A view missing from the
 * layout or of another type makes the lookup throw an exception naming the field.
 */
package net.dorvodex.android.dorvodex.insupdate;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

public class InsUpdateFragment_ViewBinding extends BaseFragment_ViewBinding {
  private InsUpdateFragment target;

  @UiThread
  public InsUpdateFragment_ViewBinding(InsUpdateFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.ins_update_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.ins_update_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ins_update_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mGroupLl = Utils.findRequiredViewAsType(source, R.id.ins_update_group_ll, "field 'mGroupLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    InsUpdateFragment target = this.target;
    // A second unbind throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mGroupLl = null;

    // Base fields are released last, after this class's own fields.
    super.unbind();
  }
}
