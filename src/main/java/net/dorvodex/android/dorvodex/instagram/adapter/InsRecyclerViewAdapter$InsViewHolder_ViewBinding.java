/*
 * Connects each view field of an InsViewHolder to the child view with the matching id in an
 * inflated item layout, and later clears those fields. The constructor fills all six fields at
 * once; unbind nulls them and the stored target, so it can succeed only once per binding.
 */
package net.dorvodex.android.dorvodex.instagram.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

public class InsRecyclerViewAdapter$InsViewHolder_ViewBinding implements Unbinder {
    private InsRecyclerViewAdapter.InsViewHolder target;

    @UiThread
    public InsRecyclerViewAdapter$InsViewHolder_ViewBinding(InsRecyclerViewAdapter.InsViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or if the view is not of
        // the given class, and it names the field in the message.
        target.mInsIv = Utils.findRequiredViewAsType(source, R.id.ins_iv, "field 'mInsIv'", ImageView.class);
        target.mInsName = Utils.findRequiredViewAsType(source, R.id.ins_name, "field 'mInsName'", TextView.class);
        target.mInsDesc = Utils.findRequiredViewAsType(source, R.id.ins_desc, "field 'mInsDesc'", TextView.class);
        target.mInsFans = Utils.findRequiredViewAsType(source, R.id.ins_fans, "field 'mInsFans'", TextView.class);
        target.mInsStartCard = Utils.findRequiredViewAsType(source, R.id.ins_start_card, "field 'mInsStartCard'", TextView.class);
        target.mInsCard = Utils.findRequiredViewAsType(source, R.id.ins_card, "field 'mInsCard'", CardView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        InsRecyclerViewAdapter.InsViewHolder target = this.target;
        // Because target is cleared right after this check, a second unbind call fails with
        // IllegalStateException instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInsIv = null;
        target.mInsName = null;
        target.mInsDesc = null;
        target.mInsFans = null;
        target.mInsStartCard = null;
        target.mInsCard = null;
    }
}
