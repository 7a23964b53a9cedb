/*
 * Connects the fragment's six annotated view fields to views in the inflated layout, and clears
 * them again later. The constructor looks up each view by id and checks its type, failing with the
 * quoted field name if one is missing. unbind drops the reference to the fragment before nulling
 * the fields, so calling it a second time throws.
 */
package net.dorvodex.android.dorvodex.verifycode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

/**
 * 视图绑定
 */
public class VerifyCodeFragment_ViewBinding implements Unbinder {
    private VerifyCodeFragment target;

    @UiThread
    public VerifyCodeFragment_ViewBinding(VerifyCodeFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or belongs to a different view type, so the
        // layout must contain all six views.
        target.mSecurityCodeView = Utils.findRequiredViewAsType(source, R.id.securityCodeView, "field 'mSecurityCodeView'", SecurityCodeView.class);
        target.mSendingVerify = Utils.findRequiredViewAsType(source, R.id.sending_verify, "field 'mSendingVerify'", LinearLayout.class);
        target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.show_phone, "field 'mTvPhone'", TextView.class);
        target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", ConstraintLayout.class);
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
        target.mTvCountTime = Utils.findRequiredViewAsType(source, R.id.tv_count_time, "field 'mTvCountTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VerifyCodeFragment target = this.target;
        // target is null after the first unbind, so repeated calls fail with IllegalStateException
        // instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSecurityCodeView = null;
        target.mSendingVerify = null;
        target.mTvPhone = null;
        target.mRootLayout = null;
        target.mImageView = null;
        target.mTvCountTime = null;
    }
}
