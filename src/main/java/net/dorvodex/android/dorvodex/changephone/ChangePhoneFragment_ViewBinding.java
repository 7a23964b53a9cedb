/*
 * Looks up fifteen views of the change-phone screen by resource id and stores them in the
 * fragment's fields, after the base binding has done its own setup. unbind reverses this: it nulls
 * every field it set and then lets the base class release its part. The two calls pair up once per
 * binding, and a second unbind is rejected.
 */
package net.dorvodex.android.dorvodex.changephone;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

public class ChangePhoneFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Holds the fragment until unbind and also marks whether the bindings are still live, since
   * unbind sets it to null.
   */
  private ChangePhoneFragment target;

  @UiThread
  public ChangePhoneFragment_ViewBinding(ChangePhoneFragment target, View source) {
    // The base binding is set up before this class assigns its own fields and, in unbind, torn
    // down after them, so the two steps nest.
    super(target, source);
    this.target = target;

    // Each lookup fails with an exception when the id is absent from the layout or the view has
    // another type, and the quoted string names the field in that message. A missing view
    // therefore stops the binding here instead of leaving a null field.
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", Toolbar.class);
    target.mImgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'mImgIcon'", TextView.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.current_phone, "field 'mPhone'", TextView.class);
    target.mTextCountry = Utils.findRequiredViewAsType(source, R.id.text_country, "field 'mTextCountry'", TextView.class);
    target.mTextChooseCountry = Utils.findRequiredViewAsType(source, R.id.text_choose_country, "field 'mTextChooseCountry'", TextView.class);
    target.mCountryCode = Utils.findRequiredViewAsType(source, R.id.country_code, "field 'mCountryCode'", TextView.class);
    target.mTextViewGo = Utils.findRequiredViewAsType(source, R.id.textView_go, "field 'mTextViewGo'", TextView.class);
    target.mEditPhoneNum = Utils.findRequiredViewAsType(source, R.id.edit_phone_num, "field 'mEditPhoneNum'", EditText.class);
    target.mPhoneNumBottomLine = Utils.findRequiredViewAsType(source, R.id.phone_num_bottom_line, "field 'mPhoneNumBottomLine'", LinearLayout.class);
    target.mButtonGetFreeUse = Utils.findRequiredViewAsType(source, R.id.button_get_free_use, "field 'mButtonGetFreeUse'", Button.class);
    target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'mInputLayout'", ConstraintLayout.class);
    // Field names do not follow the ids here: linearLayout feeds mLinear_count_choose and, below,
    // textView3 feeds mCurrentPhone, while current_phone above feeds mPhone.
    target.mLinear_count_choose = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'mLinear_count_choose'", LinearLayout.class);
    target.mChangePhoneRoot = Utils.findRequiredViewAsType(source, R.id.change_phone_root, "field 'mChangePhoneRoot'", ConstraintLayout.class);
    target.mClearInputText = Utils.findRequiredViewAsType(source, R.id.clear_input_text, "field 'mClearInputText'", TextView.class);
    target.mCurrentPhone = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'mCurrentPhone'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangePhoneFragment target = this.target;
    // Reading target and then nulling it makes unbind one-shot, because a second call finds null
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarTitle = null;
    target.mImgIcon = null;
    target.mPhone = null;
    target.mTextCountry = null;
    target.mTextChooseCountry = null;
    target.mCountryCode = null;
    target.mTextViewGo = null;
    target.mEditPhoneNum = null;
    target.mPhoneNumBottomLine = null;
    target.mButtonGetFreeUse = null;
    target.mInputLayout = null;
    target.mLinear_count_choose = null;
    target.mChangePhoneRoot = null;
    target.mClearInputText = null;
    target.mCurrentPhone = null;

    // Runs last so the base fields are released only after this class's own fields.
    super.unbind();
  }
}
