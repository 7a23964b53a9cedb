/*
 * Screen for entering a new phone number: the user picks a country, types a number and sends it
 * through the presenter, which answers through the ChangePhoneContract.View methods here. The
 * presenter arrives by setPresenter and is started at the end of onCreateView, and country picks
 * come back through onActivityResult and are forwarded to it. Shared state is the selected
 * Countries, null until setUserCurrentCountry, which gates keyboard sending and the button's
 * enabled state, and one progress dialog shown on each send and dismissed by a result or error. A
 * successful send opens the verification screen and finishes this activity.
 */
package net.dorvodex.android.dorvodex.changephone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import java.lang.reflect.Field;

import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.countrieslist.CountriesListActivity;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;
import net.dorvodex.android.dorvodex.cpverifycode.ChangeVerifyCodeActivity;
import net.dorvodex.android.dorvodex.login.LoginActivity;

/**
 * Change Phone Num Page
 */
public class ChangePhoneFragment extends BaseFragment implements View.OnClickListener, TextWatcher, ChangePhoneContract.View {

    @BindView(R.id.change_phone_root)
    ConstraintLayout mChangePhoneRoot;
    @BindView(R.id.toolbar_title)
    Toolbar mToolbarTitle;
    @BindView(R.id.textView3)
    TextView mCurrentPhone;
    @BindView(R.id.textView_go)
    TextView mTextViewGo;
    @BindView(R.id.img_icon)
    TextView mImgIcon;
    @BindView(R.id.current_phone)
    TextView mPhone;
    @BindView(R.id.input_layout)
    ConstraintLayout mInputLayout;
    @BindView(R.id.text_choose_country)
    TextView mTextChooseCountry;
    @BindView(R.id.text_country)
    TextView mTextCountry;
    @BindView(R.id.country_code)
    TextView mCountryCode;
    @BindView(R.id.clear_input_text)
    TextView mClearInputText;
    @BindView(R.id.button_get_free_use)
    Button mButtonGetFreeUse;
    @BindView(R.id.linearLayout)
    LinearLayout mLinear_count_choose;
    @BindView(R.id.edit_phone_num)
    EditText mEditPhoneNum;
    @BindView(R.id.phone_num_bottom_line)
    LinearLayout mPhoneNumBottomLine;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    private ChangePhoneContract.Presenter mPresenter;
    /**
     * Created once in initView and reused for every send; it must exist before any send or result
     * callback touches it.
     */
    private Dialog mDialog;

    /**
     * Null until the presenter reports the current country; while null, the keyboard action sends
     * nothing and checkCurrentPhoneNum leaves the button unchanged.
     */
    private Countries mCountries;

    /**
     * Returns a new fragment on every call; nothing is cached.
     */
    public static ChangePhoneFragment getINSTANCE() {
        return new ChangePhoneFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_phone_frag, container, false);
        // Binding must come before initView, which uses the bound views.
        unbinder = ButterKnife.bind(this, view);
        initView();

        // Started last, so any view callback it triggers finds the views bound and mDialog
        // created.
        mPresenter.start();


        return view;
    }

    private void initView() {
        // The dialog is built here but shown only when a send starts.
        mDialog = showProgressDialog();
        AppCompatActivity changePhoneActivity = (AppCompatActivity) getActivity();
        changePhoneActivity.setSupportActionBar(mToolbarTitle);
        ActionBar actionBar = changePhoneActivity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            mToolbarTitle.setTitle(getActivity().getResources().getString(R.string.change_phoneNum));
            mToolbarTitle.setTitleTextColor(getResources().getColor(R.color.white));

            // Casts the host to ChangePhoneActivity, so this fragment assumes that activity hosts
            // it.
            mToolbarTitle.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangePhoneActivity changePhone = (ChangePhoneActivity) getActivity();
                    changePhone.backHomePage();
                }
            });
        }
        Typeface change = Typeface.createFromAsset(getActivity().getAssets(), "Dorvodex-Android.ttf");
        mInputLayout.setBackgroundColor(getResources().getColor(R.color.offWhite));

        mTextCountry.setTextColor(getResources().getColor(R.color.black));
        mCountryCode.setTextColor(getResources().getColor(R.color.black));
        mTextChooseCountry.setTextColor(getResources().getColor(R.color.black));
        mTextViewGo.setTextColor(getResources().getColor(R.color.black));
        mTextViewGo.setTypeface(change);
        mImgIcon.setTypeface(change);
        mClearInputText.setTypeface(change);
        mClearInputText.setOnClickListener(this);
        mTextChooseCountry.setOnClickListener(this);
        mButtonGetFreeUse.setText(getResources().getText(R.string.change_phoneNum));
        mButtonGetFreeUse.setBackground(getResources().getDrawable(R.drawable.button_bg_three));
        mButtonGetFreeUse.setTextColor(getResources().getColor(R.color.white));
        mButtonGetFreeUse.setOnClickListener(this);
        mPhoneNumBottomLine.setBackgroundColor(getResources().getColor(R.color.bottom_dialog_text));
        mLinear_count_choose.setBackgroundColor(getResources().getColor(R.color.bottom_dialog_line));

        //set cursorDrawable
        try {
            // Sets the cursor drawable through the private mCursorDrawableRes field by reflection.
            // If that fails, the text color and hint below are still set, since they follow this
            // try block.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mEditPhoneNum, R.drawable.cursor);
        } catch (Exception ignored) {
        }
        mEditPhoneNum.setTextColor(getResources().getColor(R.color.black));
        mEditPhoneNum.setHint(getResources().getString(R.string.input_new_phone));
        mEditPhoneNum.addTextChangedListener(this);
        mEditPhoneNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String inputPhoneNum = mEditPhoneNum.getText().toString();
                // Sends from the keyboard only with non-empty text and a known country. Country
                // number 7 needs at least 11 characters: for "7", 10 characters send nothing. Any
                // other country needs at least 3.
                if (inputPhoneNum.length() > 0 && mCountries != null) {
                    if (Integer.parseInt(mCountries.getCountryNumber()) == 7) {
                        if (inputPhoneNum.length() >= 11) {
                            mDialog.show();
                            mPresenter.sendPhoneNumber(inputPhoneNum);
                        }
                    } else {
                        if (inputPhoneNum.length() >= 3) {
                            mDialog.show();
                            mPresenter.sendPhoneNumber(inputPhoneNum);
                        }
                    }
                }

                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Dismissed before super so the dialog window is not left attached to a view that is going
        // away.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroyView();
        // Unbinding comes after super, once the view is torn down; later callbacks guard with
        // isAdded.
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_get_free_use:
                // The text is sent with no length check here; length is enforced only through the
                // button's enabled state, set in checkCurrentPhoneNum.
                mDialog.show();
                String phoneNum = mEditPhoneNum.getText().toString();
                mPresenter.sendPhoneNumber(phoneNum);
                break;
            case R.id.clear_input_text:
                // Clearing the text fires onTextChanged, which hides this clear control again.
                mEditPhoneNum.setText("");
                break;
            case R.id.text_choose_country:
                // Request code for the country list; onActivityResult passes every result to the
                // presenter without checking this code.
                final int COUNTRY_CODE_TAG = 121;
                Intent chooseCountry = new Intent(getActivity(), CountriesListActivity.class);
                startActivityForResult(chooseCountry, COUNTRY_CODE_TAG);
                getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the presenter can read the chosen country from data.
        mPresenter.result(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Installs an 11-character cap on each change, so no entered number can exceed 11
        // characters.
        mEditPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        // The clear control is visible and clickable only while there is text, and gone otherwise.
        if (mEditPhoneNum.getText().toString().length() > 0) {
            mClearInputText.setVisibility(View.VISIBLE);
            mClearInputText.setClickable(true);
        } else {
            mClearInputText.setVisibility(View.GONE);
            mClearInputText.setClickable(false);
        }
        checkCurrentPhoneNum();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void setPresenter(ChangePhoneContract.Presenter presenter) {
        // A null presenter throws here instead of failing later in onCreateView's start call.
        this.mPresenter = Preconditions.checkNotNull(presenter, "ChangePhoneContract.Presenter is null");
    }

    @Override
    public void currentPhone(@NonNull String phoneCountry, @NonNull String phoneNum) {
        // Every view callback checks isAdded, since results can arrive after the fragment is
        // detached, when getActivity would be null.
        if (isAdded()) {
            // A stored "userCountryCode" preference wins over phoneCountry, which serves only as
            // the default. With no stored code, "44" and "7700900" show as "+44 7700900".
            String countryCode = getActivity().getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                    .getString("userCountryCode", phoneCountry);

            mCurrentPhone.setText(getActivity().getResources().getString(R.string.current_phoneNum));
            mPhone.setText("+" + countryCode + " " + phoneNum);
        }
    }

    @Override
    public void getSendPhoneNumResult(@NonNull String countryNum, @NonNull String phoneNum, int freeze, double interval
            , int remain, @NonNull String countryCode, @Nullable String msg) {
        if (isAdded()) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // A null or empty msg shows no toast; the navigation below happens either way.
            if (msg != null && !"".equalsIgnoreCase(msg)) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
            Intent kip_to = new Intent(getActivity(), ChangeVerifyCodeActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("freeze", freeze);
            bundle.putInt("remain", remain);
            bundle.putString("countryNum", countryNum);
            bundle.putString("phoneNum", phoneNum);
            bundle.putDouble("interval", interval);
            bundle.putString("countryCode", countryCode);
            kip_to.putExtras(bundle);
            // the code screen's RESULT_OK goes to the account screen that started this one
            kip_to.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(kip_to);
            // This activity finishes, so going back from the verification screen does not return
            // here.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        }
    }

    @Override
    public void setUserCurrentCountry(Countries currentCountry) {
        if (isAdded()) {
            // Only the country is stored here; the button state is rechecked when
            // setCountryNameCode or a text change calls checkCurrentPhoneNum.
            mCountries = currentCountry;
        }
    }

    @Override
    public void onError(String errorMsg) {
        if (isAdded()) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // An empty or null message falls back to the generic internal-error text.
            if (errorMsg != null && !"".equalsIgnoreCase(errorMsg)) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.common_msg_internal_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRidNotMatch() {
        if (isAdded()) {
            ChangePhoneActivity changePhoneActivity = (ChangePhoneActivity) getActivity();
            // Stored login state is reset before going to login, with the "deviceRemoved" extra
            // set to "yes".
            changePhoneActivity.resetSharePreFile();

            Toast.makeText(getActivity(), getString(R.string.common_msg_device_removed_from_account), Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("deviceRemoved", "yes");
            // These flags clear the whole task, so login becomes the only activity and back cannot
            // return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        }
    }

    @Override
    public void setCountryNameCode(@NonNull String countryName,@NonNull String countryCode) {
        if (isAdded()) {
            mTextCountry.setText(countryName);
            // The code is shown with a space after the plus: "86" becomes "+ 86".
            String code = "+ " + countryCode;
            mCountryCode.setText(code);
            checkCurrentPhoneNum();
        }
    }

    /**
     * Enables the button and sets its enabled background only when the text is long enough for the
     * selected country. Prefix code 86 needs at least 11 characters, which with the 11-character
     * cap means exactly 11. Any other prefix needs at least 3: "123" enables it, "12" disables it.
     * With no country selected, the button is left as it is.
     */
    private void checkCurrentPhoneNum() {
        if (mCountries != null) {
            if (Integer.parseInt(mCountries.getCountryPrefixCode()) == 86) {
                if (mEditPhoneNum.getText().toString().length() >= 11) {
                    mButtonGetFreeUse.setEnabled(true);
                    mButtonGetFreeUse.setBackground(getResources().getDrawable(R.drawable.button_bg_two));
                } else {
                    mButtonGetFreeUse.setEnabled(false);
                    mButtonGetFreeUse.setBackground(getResources().getDrawable(R.drawable.button_bg_three));
                }
            } else {
                if (mEditPhoneNum.getText().toString().length() >= 3) {
                    mButtonGetFreeUse.setEnabled(true);
                    mButtonGetFreeUse.setBackground(getResources().getDrawable(R.drawable.button_bg_two));
                } else {
                    mButtonGetFreeUse.setEnabled(false);
                    mButtonGetFreeUse.setBackground(getResources().getDrawable(R.drawable.button_bg_three));
                }
            }
        }
    }

    /**
     * No title, a transparent window background and no cancel by back or outside touch, so the
     * dialog stays up until a result or error callback dismisses it.
     */
    private Dialog showProgressDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (null != dialog.getWindow()) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.progress_dialog_go);
        dialog.setCancelable(false);
        return dialog;
    }

}
