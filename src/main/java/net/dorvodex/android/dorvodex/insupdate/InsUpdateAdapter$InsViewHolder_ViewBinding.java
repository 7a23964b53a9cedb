/*
 * Fills the five view fields of an InsViewHolder from its item layout and empties them again on
 * unbind. Each lookup by ID throws an exception naming the field if the view is missing or is of
 * another type.
 */
package net.dorvodex.android.dorvodex.insupdate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

public class InsUpdateAdapter$InsViewHolder_ViewBinding implements Unbinder {
  private InsUpdateAdapter.InsViewHolder target;

  @UiThread
  public InsUpdateAdapter$InsViewHolder_ViewBinding(InsUpdateAdapter.InsViewHolder target,
      View source) {
    this.target = target;

    target.mInsIv = Utils.findRequiredViewAsType(source, R.id.ins_update_iv, "field 'mInsIv'", ImageView.class);
    target.mTextType = Utils.findRequiredViewAsType(source, R.id.ins_update_type, "field 'mTextType'", TextView.class);
    target.mInsDesc = Utils.findRequiredViewAsType(source, R.id.ins_update_desc, "field 'mInsDesc'", TextView.class);
    target.mInsName = Utils.findRequiredViewAsType(source, R.id.ins_update_name, "field 'mInsName'", TextView.class);
    target.mInsUpdateCard = Utils.findRequiredViewAsType(source, R.id.ins_update_card, "field 'mInsUpdateCard'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InsUpdateAdapter.InsViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the holder drop its references to the views.
    target.mInsIv = null;
    target.mTextType = null;
    target.mInsDesc = null;
    target.mInsName = null;
    target.mInsUpdateCard = null;
  }
}
