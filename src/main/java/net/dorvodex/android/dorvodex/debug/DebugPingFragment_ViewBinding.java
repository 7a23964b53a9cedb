/*
 * Assigns the fragment's annotated view fields from views looked up by id in the inflated layout,
 * and sets them back to null on unbind. The constructor finds each required view and casts it to
 * the expected widget type; ButterKnife's required lookup throws if an id is missing or has the
 * wrong type. unbind may be called only once per binding.
 */
package net.dorvodex.android.dorvodex.debug;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

public class DebugPingFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; null afterwards, which marks this binding as already
     * cleared.
     */
    private DebugPingFragment target;

    @UiThread
    public DebugPingFragment_ViewBinding(DebugPingFragment target, View source) {
        this.target = target;

        // Each description string names the field, so a failed lookup reports which field could
        // not be bound.
        target.mEtHost = Utils.findRequiredViewAsType(source, R.id.et_host, "field 'mEtHost'", EditText.class);
        target.mEtCount = Utils.findRequiredViewAsType(source, R.id.et_count, "field 'mEtCount'", EditText.class);
        target.mEtSize = Utils.findRequiredViewAsType(source, R.id.et_package_sz, "field 'mEtSize'", EditText.class);
        target.mEtTime = Utils.findRequiredViewAsType(source, R.id.et_time, "field 'mEtTime'", EditText.class);
        target.mEtInterval = Utils.findRequiredViewAsType(source, R.id.et_interval, "field 'mEtInterval'", EditText.class);
        target.mTvPingResult = Utils.findRequiredViewAsType(source, R.id.tv_ping_result, "field 'mTvPingResult'", TextView.class);
        target.mBtPingStart = Utils.findRequiredViewAsType(source, R.id.bt_ping_start, "field 'mBtPingStart'", Button.class);
        target.mBtPingEnd = Utils.findRequiredViewAsType(source, R.id.bt_ping_end, "field 'mBtPingEnd'", Button.class);
        target.mTvPingInput = Utils.findRequiredViewAsType(source, R.id.tv_ping_input, "field 'mTvPingInput'", TextView.class);
        target.mTvPingDesc = Utils.findRequiredViewAsType(source, R.id.tv_ping_desc, "field 'mTvPingDesc'", TextView.class);
        target.mNsvResult =Utils.findRequiredViewAsType(source, R.id.sv_result, "field 'mNsvResult'", NestedScrollView.class);
        target.mNsvScroll = Utils.findRequiredViewAsType(source, R.id.nsv_scroll, "field 'mNsvScroll'", NestedScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DebugPingFragment target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so this binding no longer keeps the fragment
        // reachable.
        this.target = null;

        // Setting every view field to null lets the destroyed view hierarchy be collected; the
        // fragment's null checks on its view rely on this state after onDestroyView.
        target.mEtHost = null;
        target.mEtCount = null;
        target.mEtSize = null;
        target.mEtTime = null;
        target.mEtInterval = null;
        target.mTvPingResult = null;
        target.mBtPingStart = null;
        target.mBtPingEnd = null;
        target.mTvPingInput = null;
        target.mTvPingDesc = null;
        target.mNsvResult =null;
        target.mNsvScroll = null;
    }
}
