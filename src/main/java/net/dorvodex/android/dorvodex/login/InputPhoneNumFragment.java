/*
 * Drives the phone-number entry screen of the login flow. The fragment is the view half of a
 * contract with a presenter that is injected through setPresenter. It forwards the typed number
 * and the chosen DNS to that presenter, then reacts to callbacks that either open the verification
 * screen with the returned limits or show the failure message. Besides the main form it manages
 * four things: a slide-up bottom sheet with DNS, API-host and support options; a keyboard-aware
 * layout; a country picker whose result is routed back through the presenter; and a hidden tap
 * sequence that opens a debug screen.
 */
package net.dorvodex.android.dorvodex.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookSdk;
import com.google.gdata.util.common.base.Preconditions;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.countrieslist.CountriesListActivity;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;
import net.dorvodex.android.dorvodex.debug.DebugActivity;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.SharePreFile;
import net.dorvodex.android.dorvodex.verifycode.VerifyCodeActivity;

/**
 * Screen for entering the phone number used to register.
 */

public class InputPhoneNumFragment extends Fragment implements InputPhoneNumContract.View, View.OnClickListener, TextWatcher {

    /**
     * Set by setPresenter before the view is created; onCreateView calls start on it right away,
     * so a fragment shown without a presenter fails there.
     */
    private InputPhoneNumContract.Presenter mInputPhoneNumPresenter;

    private TextView mTextCountry;
    private TextView mCountryCode, mAppName, mTextViewDes;
    private EditText mEditPhoneNum;
    private Button mButtonGetFreeUse;
    private TextView mClearInputText;
    private TextView mLoginRequestFail;
    /**
     * Last country the presenter reported; while it is null, checkCurrentPhoneNum and the keyboard
     * action do nothing, so the submit button keeps its layout state.
     */
    private Countries mCountries;
    /**
     * Number last submitted from the button or the keyboard action; it is also used as the support
     * user id and stays null if nothing was submitted.
     */
    private String mInputPhoneNum = null;
    /**
     * Progress dialog built once in initView, shown on submit and dismissed by either presenter
     * callback.
     */
    private Dialog mDialog;
    /**
     * Bottom sheet with the extra settings, revealed by the clickable part of the failure text and
     * hidden by its own options or by back.
     */
    private View mBottomView;
    private Animation mAnimBottomToTop, mAnimTopToBottom;
    private ConstraintLayout mRootLayout;

    private ImageView mImageView;
    /**
     * Count of quick consecutive taps on the logo, paired with clickTime, the time of the previous
     * tap in milliseconds.
     */
    private int DEBUG_CLICK_COUNT = 0;
    private long clickTime = 0;

    public static InputPhoneNumFragment getInstance() {
        return new InputPhoneNumFragment();
    }


    /**
     * Views must exist before start runs, because presenter callbacks such as setCountryNameCode
     * write into them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.login_input_num, container, false);
        initView(rootView);
        mInputPhoneNumPresenter.start();

        // Runs last, so a user already marked as logged in is sent straight to the home screen
        // even though the form was built.
        readSharePreFile();
        return rootView;
    }

    /**
     * The "from_login_in" flag defaults to false, so on a first run the form stays on screen.
     */
    private void readSharePreFile() {
        boolean has_login = SharePreFile.getBoolean(getActivity(), "from_login_in", false);
        if (has_login) {
            startActivity();
        }
    }

    @Override
    public void setPresenter(@NonNull InputPhoneNumContract.Presenter presenter) {
        // Rejects a null presenter at once instead of failing later in onCreateView.
        mInputPhoneNumPresenter = Preconditions.checkNotNull(presenter, "InputPhoneNumPresenter is Null");
    }

    /**
     * Success callback for sendPhoneNumber: hides the progress dialog, shows any non-empty server
     * message, then hands every value to the verification screen and closes this one.
     */
    @Override
    public void getSendPhoneNumResult(@NonNull String countryNum, @NonNull String phoneNum, int freeze, double interval, int remain, @NonNull String countryCode, @Nullable String msg) {
        // Callbacks can arrive after the fragment is detached; without this check getActivity
        // would be null below.
        if (isAdded()) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (msg != null && !"".equalsIgnoreCase(msg)) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            // The bundle keys are what the verification screen reads, so renaming one here breaks
            // that screen.
            final Intent verifyCodeIntent = new Intent(getActivity(), VerifyCodeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("freeze", freeze);
            bundle.putInt("remain", remain);
            bundle.putString("countryNum", countryNum);
            bundle.putString("phoneNum", phoneNum);
            bundle.putDouble("interval", interval);
            bundle.putString("countryCode", countryCode);
            verifyCodeIntent.putExtras(bundle);
            startActivity(verifyCodeIntent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave); // activity animation
        }
    }

    /**
     * Stores the country used by the length rules; it does not refresh the button, which
     * setCountryNameCode does.
     */
    @Override
    public void setUserCurrentCountry(Countries currentCountry) {
        if (isAdded()) {
            mCountries = currentCountry;
        }
    }

    /**
     * Shows the name and the dial code with a plus sign, for example "7" becomes "+7", then
     * re-evaluates the button because the minimum length depends on the country.
     */
    @Override
    public void setCountryNameCode(@NonNull String countryName, @NonNull String countryCode) {
        if (isAdded()) {
            mTextCountry.setText(countryName);
            mCountryCode.setText(String.format("+%s", countryCode));
            checkCurrentPhoneNum();
        }
    }

    /**
     * Failure callback: reveals the clickable failure text that leads to the settings sheet,
     * closes the progress dialog and toasts the message or a generic internal-error text when it
     * is null or empty.
     */
    @Override
    public void onError(String errorMsg) {
        if (isAdded()) {
            mLoginRequestFail.setVisibility(View.VISIBLE);
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            if (errorMsg != null && !"".equalsIgnoreCase(errorMsg)) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.common_msg_internal_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every result, including the country picker's request code 121, goes to the presenter, which
     * answers through setUserCurrentCountry and setCountryNameCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mInputPhoneNumPresenter.result(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_choose_country: {
                // Request code that the presenter must recognise in result to apply the picked
                // country.
                final int COUNTRY_CODE_TAG = 121;
                final Intent intent = new Intent(getActivity(), CountriesListActivity.class);
                startActivityForResult(intent, COUNTRY_CODE_TAG);
                getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave); // activity animation
                break;
            }
            case R.id.button_get_free_use: {
                // The button is only enabled once checkCurrentPhoneNum accepts the length, so no
                // length check is repeated here.
                mDialog.show();
                mInputPhoneNum = mEditPhoneNum.getText().toString();
                mInputPhoneNumPresenter.sendPhoneNumber(mInputPhoneNum);

                String dns = SharePreFile.getString(FacebookSdk.getApplicationContext(), "user_set_dns", "8.8.8.8");
                mInputPhoneNumPresenter.forceRefreshHostIp(dns);
                break;
            }
            case R.id.clear_input_text: {
                mEditPhoneNum.setText("");
                break;
            }
            // Opens the support chat; the sheet is hidden first so it is closed whichever exit is
            // taken.
            case R.id.connect_server: {
                mBottomView.startAnimation(mAnimTopToBottom);
                mBottomView.setVisibility(View.INVISIBLE);

                if (!DorvodexUtil.isNetworkConnected(FacebookSdk.getApplicationContext())) {
                    Snackbar.make(mRootLayout, getActivity().getResources().getString(R.string.common_msg_network_shutdown), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // The service availability is logged as an analytics event before it is checked,
                // so both outcomes are recorded.
                Answers.getInstance().logCustom(new CustomEvent("Support API")
                        .putCustomAttribute("API Result ", String.valueOf(Unicorn.isServiceAvailable())));
                if (!Unicorn.isServiceAvailable()) {
                    Toast.makeText(FacebookSdk.getApplicationContext(), getActivity().getResources().getString(R.string.qiyu_no_use), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The source text tags the chat as coming from this registration screen.
                ConsultSource source = new ConsultSource("  ", "来自注册输入手机号页面", null);
                // 用户信息
                YSFUserInfo userInfo = new YSFUserInfo();
                // The user id is the last submitted number and may be null when the user has not
                // submitted yet.
                userInfo.userId = mInputPhoneNum;
                userInfo.data = DorvodexUtil.userInfoData(null, mInputPhoneNum).toString();
                Unicorn.setUserInfo(userInfo);
                Unicorn.openServiceActivity(FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getResources().getString(R.string.Home_text_title), source);
                break;
            }
            // The DNS option and the host-API option share one dialog, chosen by the flag passed
            // to showUpdateSetting.
            case R.id.network_set: {
                mBottomView.startAnimation(mAnimTopToBottom);
                mBottomView.setVisibility(View.INVISIBLE);
                showUpdateSetting(false);
                break;
            }
            case R.id.cancel: {
                mBottomView.startAnimation(mAnimTopToBottom);
                mBottomView.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.host_api_set: {
                mBottomView.startAnimation(mAnimTopToBottom);
                mBottomView.setVisibility(View.INVISIBLE);
                showUpdateSetting(true);
                break;
            }
            case R.id.imageView: {
                // Rapid repeated taps open the debug screen
                if (System.currentTimeMillis() - clickTime < 550) {
                    clickTime = System.currentTimeMillis();
                    DEBUG_CLICK_COUNT++;
                } else {
                    clickTime = System.currentTimeMillis();
                    DEBUG_CLICK_COUNT = 0;
                }
                // The counter resets on any gap of 550 ms or more and the first tap leaves it at
                // 0, so six more quick taps, seven in all, bring it to 6 and open the screen; each
                // further quick tap opens it again.
                if (DEBUG_CLICK_COUNT > 5) {
                    startActivity(new Intent(getContext(), DebugActivity.class));
                    getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave); // activity animation
                }
                break;
            }
            default:
                break;

        }
    }

    /**
     * Builds a one-field dialog that edits either the API host (true) or the DNS address (false).
     * On OK the input is validated and saved, then the host IP is refreshed with the saved DNS
     * whether or not the input was accepted, and the dialog closes.
     */
    private void showUpdateSetting(final boolean isHostApi) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_input_text);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = dialog.findViewById(R.id.dialog_title);
        if (isHostApi) {
            title.setText(FacebookSdk.getApplicationContext().getResources().getString(R.string.host_api_setting));
        } else {
            title.setText(FacebookSdk.getApplicationContext().getResources().getString(R.string.dns_title));
        }
        final EditText inputText = dialog.findViewById(R.id.input_dns);

        // The hint shows the current value, either the built-in host or the saved DNS, so an empty
        // field shows what is in use.
        if (isHostApi) {
            // hint set to Fixed  host api
            inputText.setHint(Constant.HOST_API);
        } else {
            // hint set to the saved DNS, 8.8.8.8 by default
            String dns = SharePreFile.getString(FacebookSdk.getApplicationContext(), "user_set_dns", "8.8.8.8");
            inputText.setHint(dns);
        }

        // The cancel id here is looked up inside the dialog, so it does not clash with the sheet's
        // cancel option handled in onClick.
        TextView okButton = dialog.findViewById(R.id.ok);
        TextView cancelButton = dialog.findViewById(R.id.cancel);
        DorvodexUtil.setIconBackground(FacebookSdk.getApplicationContext(), okButton);
        DorvodexUtil.setIconBackground(FacebookSdk.getApplicationContext(), cancelButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editText = inputText.getText().toString();
                if (isHostApi) {
                    // The host is trimmed before it is checked and before the presenter saves it;
                    // empty or malformed input only shows a toast.
                    if (!"".equalsIgnoreCase(editText.trim()) && DorvodexUtil.isHostName(editText.trim())) {
                        mInputPhoneNumPresenter.saveApiHost(editText.trim());
                    } else {
                        Toast.makeText(FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getResources().getString(R.string.host_api_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A valid address is stored under the same "user_set_dns" key that the submit
                    // path reads.
                    if (!"".equalsIgnoreCase(editText) && DorvodexUtil.isIP(editText)) {
                        SharePreFile.putString(FacebookSdk.getApplicationContext(), "user_set_dns", editText.trim());
                    } else {
                        Toast.makeText(FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getResources().getString(R.string.input_ip_error), Toast.LENGTH_SHORT).show();
                    }
                }
                if (mInputPhoneNumPresenter != null) {
                    String dns = SharePreFile.getString(FacebookSdk.getApplicationContext(), "user_set_dns", "8.8.8.8");
                    mInputPhoneNumPresenter.forceRefreshHostIp(dns.trim());
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Finds the views and wires this fragment as click and text listener for the form and the
     * settings sheet. Both sheet animations are loaded once here and reused by every open and
     * close.
     */
    private void initView(View rootView) {
        // Built here once because every later submit and callback shows or dismisses this same
        // instance.
        mDialog = showProgressDialog();

        Typeface iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "Dorvodex-Android.ttf");
        mAppName = rootView.findViewById(R.id.app_name);
        mTextViewDes = rootView.findViewById(R.id.textView_des);

        mTextCountry = rootView.findViewById(R.id.text_country);
        final TextView mTextChooseCountry = rootView.findViewById(R.id.text_choose_country);
        mCountryCode = rootView.findViewById(R.id.country_code);
        mEditPhoneNum = rootView.findViewById(R.id.edit_phone_num);
        mButtonGetFreeUse = rootView.findViewById(R.id.button_get_free_use);
        mLoginRequestFail = rootView.findViewById(R.id.login_request_fail);
        TextView mTextViewGO = rootView.findViewById(R.id.textView_go);
        mClearInputText = rootView.findViewById(R.id.clear_input_text);

        // Animation init
        mBottomView = rootView.findViewById(R.id.more_settings);
        mAnimBottomToTop = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_bottom_to_top);
        mAnimTopToBottom = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_top_to_bottom);

        FrameLayout mNetworkSetting = rootView.findViewById(R.id.network_set);
        FrameLayout mHostAPISetting = rootView.findViewById(R.id.host_api_set);
        FrameLayout mConnectService = rootView.findViewById(R.id.connect_server);
        FrameLayout mCancel = rootView.findViewById(R.id.cancel);

        mNetworkSetting.setOnClickListener(this);
        mHostAPISetting.setOnClickListener(this);
        mConnectService.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mClearInputText.setTypeface(iconTypeface);
        mClearInputText.setOnClickListener(this);
        mTextViewGO.setTypeface(iconTypeface);
        mEditPhoneNum.addTextChangedListener(this);
        mTextChooseCountry.setOnClickListener(this);
        mButtonGetFreeUse.setOnClickListener(this);

        mRootLayout = rootView.findViewById(R.id.root_layout);
        mImageView = rootView.findViewById(R.id.imageView);

        mImageView.setOnClickListener(this);

        // Registers the listener that hides the title texts while the soft keyboard is up.
        controlKeyboardLayout(mRootLayout);

        // Remember that the device was removed from the account
        if (getActivity().getIntent().getExtras() != null) {
            // A "deviceRemoved" extra of "yes", in any letter case, stores a flag; any other value
            // leaves the stored flag unchanged.
            final String accountRemoved = getActivity().getIntent().getStringExtra("deviceRemoved");
            if (accountRemoved != null) {
                if (accountRemoved.equalsIgnoreCase("yes")) {
                    SharePreFile.putBoolean(getActivity(), "account_had_remove", true);
                }
            }
        }
        // The keyboard action applies the same length rule as checkCurrentPhoneNum and submits
        // directly; too short input or no country yet does nothing. Returning false lets the
        // default editor action run as well.
        mEditPhoneNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String inputNum = mEditPhoneNum.getText().toString();
                if (inputNum.length() > 0 && mCountries != null) {
                    // Country number 7 needs at least 11 characters; every other country needs 3.
                    if (Integer.parseInt(mCountries.getCountryNumber()) == 7) {
                        if (inputNum.length() >= 11) {
                            mInputPhoneNum = inputNum;
                            mDialog.show();
                            mInputPhoneNumPresenter.sendPhoneNumber(inputNum);
                        }
                    } else {
                        if (inputNum.length() >= 3) {
                            mInputPhoneNum = inputNum;
                            mDialog.show();
                            mInputPhoneNumPresenter.sendPhoneNumber(inputNum);
                        }
                    }
                }
                return false;
            }
        });
        setRequestFailText();
    }

    /**
     * Makes only the "more setting" words inside the failure tip clickable. If the tip is "Cannot
     * register? Try more setting" the span covers from the index of "more setting" to that index
     * plus its 12 characters, and tapping it slides the settings sheet up.
     */
    private void setRequestFailText() {

        String tip = getResources().getString(R.string.cannot_register);
        String more_setting = getResources().getString(R.string.more_setting);

        SpannableString spannableInfo = new SpannableString(tip);

        // When the translated tip lacks the phrase, no span is set and the text is shown plain.
        if (tip.contains(more_setting) && isAdded()) {
            spannableInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    mBottomView.startAnimation(mAnimBottomToTop);
                    mBottomView.setVisibility(View.VISIBLE);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.login_request_click));
                    //Don't Used Line
                    ds.setUnderlineText(false);

                }
            }, tip.indexOf(more_setting), tip.indexOf(more_setting) + more_setting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text is set even when no span was added, so the failure label is never left empty.
        mLoginRequestFail.setText(spannableInfo);
        //MovementMethod must work the ClickableSpan method
        mLoginRequestFail.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Hides the app name and description and dims the logo while the keyboard is open, and
     * restores them when it closes. The keyboard is inferred from layout changes, since the
     * listener fires on every global layout.
     */
    private void controlKeyboardLayout(final View rootView) {
        // layout
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //r will be populated with the coordinates of your view that area still visible.
                if (isAdded()) {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);

                    // Height hidden below the visible frame; for a 1920 px root whose visible
                    // frame ends at 1100, the difference is 820, above the 150 px threshold, so
                    // the keyboard counts as open.
                    int heightDifference = rootView.getRootView().getHeight() - r.bottom;
                    if (heightDifference > 150) {
                        // The int alpha runs 0 to 255, so 100 leaves the logo partly transparent
                        // and 255 makes it opaque again.
                        mImageView.setAlpha(100);
                        mTextViewDes.setVisibility(View.GONE);
                        mAppName.setVisibility(View.GONE);
                    } else {
                        mImageView.setAlpha(255);
                        mTextViewDes.setVisibility(View.VISIBLE);
                        mAppName.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Caps input at 11 characters, the most the country-7 rule needs, so that rule can be met
        // but not exceeded.
        mEditPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        if (mEditPhoneNum.getText().toString().length() > 0) {
            mClearInputText.setVisibility(View.VISIBLE);
            mClearInputText.setClickable(true);
        } else {
            mClearInputText.setVisibility(View.GONE);
            mClearInputText.setClickable(false);
        }
        // Runs after each edit, so the button follows the length rule as the user types.
        checkCurrentPhoneNum();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Shows a one-button error dialog with the given message; any exception while building it is
     * only logged.
     */
    private void showErrorDialog(String message) {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setContentView(R.layout.custom_message_dialog);
            TextView title = dialog.findViewById(com.facebook.R.id.title);
            TextView contentMessage = dialog.findViewById(R.id.content);
            TextView leftButton = dialog.findViewById(R.id.left_btn);
            TextView rightButton = dialog.findViewById(R.id.right_btn);

            title.setText(getString(R.string.common_text_ERROR));
            contentMessage.setText(message);
            leftButton.setVisibility(View.GONE);
            rightButton.setText(getString(R.string.common_text_OK));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            DorvodexLogger.debugAndSave("Unexpected exception: " + e.toString());
        }
    }

    /**
     * Show the Progressbar Dialog
     */
    private Dialog showProgressDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.progress_dialog_go);
        // Not cancelable, so back cannot close it; only the presenter callbacks dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Enables the submit button with the light style only when the length meets the country rule,
     * for example 11 for country 7 and 3 otherwise; otherwise it greys it out. It is a no-op until
     * a country is known or while detached.
     */
    private void checkCurrentPhoneNum() {
        if (mCountries != null && isAdded()) {
            if (Integer.parseInt(mCountries.getCountryNumber()) == 7) {
                if (mEditPhoneNum.getText().toString().length() >= 11) {
                    mButtonGetFreeUse.setEnabled(true);
                    mButtonGetFreeUse.setTextColor(getResources().getColor(R.color.white));
                    mButtonGetFreeUse.setBackground(getResources().getDrawable(R.drawable.button_bg_two));
                } else {
                    mButtonGetFreeUse.setEnabled(false);
                    mButtonGetFreeUse.setTextColor(getResources().getColor(R.color.reg_button_bg));
                    mButtonGetFreeUse.setBackground(getResources().getDrawable(R.drawable.button_bg));
                }
            } else {
                if (mEditPhoneNum.getText().toString().length() >= 3) {
                    mButtonGetFreeUse.setEnabled(true);
                    mButtonGetFreeUse.setTextColor(getResources().getColor(R.color.white));
                    mButtonGetFreeUse.setBackground(getResources().getDrawable(R.drawable.button_bg_two));
                } else {
                    mButtonGetFreeUse.setEnabled(false);
                    mButtonGetFreeUse.setTextColor(getResources().getColor(R.color.reg_button_bg));
                    mButtonGetFreeUse.setBackground(getResources().getDrawable(R.drawable.button_bg));
                }
            }
        }
    }

    /**
     * Goes to the home screen and finishes the current activity so that back does not return to
     * login.
     */
    public void startActivity() {
        final Intent intent = new Intent(getActivity(), HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing home activity on the stack and drops the
        // activities above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave); // activity animation
    }

    /**
     * Back closes the settings sheet when it is on screen and returns false. It returns true in
     * every other case, including other keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBottomView.isShown()) {
                mBottomView.setVisibility(View.INVISIBLE);
                mBottomView.startAnimation(mAnimTopToBottom);
                return false;
            }
        }
        return true;
    }
}
