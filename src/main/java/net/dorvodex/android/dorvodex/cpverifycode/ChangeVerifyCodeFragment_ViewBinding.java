/*
 * Binds seven views from the change-verify-code layout to fields of ChangeVerifyCodeFragment when
 * it is constructed, and sets those fields back to null in unbind. Butter Knife's
 * Utils.findRequiredViewAsType looks up each id in source and casts the view to the given class.
 * Binding fails at construction time if a view is missing or has the wrong type. The base binding
 * handles the views that the base fragment owns.
 */
package net.dorvodex.android.dorvodex.cpverifycode;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;
import net.dorvodex.android.dorvodex.verifycode.SecurityCodeView;

public class ChangeVerifyCodeFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Kept only so that unbind can reach the fragment; unbind sets it to null to mark the binding as
   * spent.
   */
  private ChangeVerifyCodeFragment target;

  @UiThread
  public ChangeVerifyCodeFragment_ViewBinding(ChangeVerifyCodeFragment target, View source) {
    // The base class binds its own views first, so the base fragment's fields are ready before
    // this class assigns the subclass fields.
    super(target, source);

    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'mImageView'", TextView.class);
    target.mSecurityCodeView = Utils.findRequiredViewAsType(source, R.id.securityCodeView, "field 'mSecurityCodeView'", SecurityCodeView.class);
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", ConstraintLayout.class);
    target.mSendingVerify = Utils.findRequiredViewAsType(source, R.id.sending_verify, "field 'mSendingVerify'", LinearLayout.class);
    target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.show_phone, "field 'mTvPhone'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbar'", Toolbar.class);
    target.mTvCountTime = Utils.findRequiredViewAsType(source, R.id.tv_count_time, "field 'mTvCountTime'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangeVerifyCodeFragment target = this.target;
    // A second call to unbind fails loudly here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mSecurityCodeView = null;
    target.mRootLayout = null;
    target.mSendingVerify = null;
    target.mTvPhone = null;
    target.mToolbar = null;
    target.mTvCountTime = null;

    // The base class clears its views last, the reverse of the order used in the constructor.
    super.unbind();
  }
}
