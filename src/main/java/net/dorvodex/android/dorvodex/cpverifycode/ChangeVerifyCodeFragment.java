/*
 * Implements the view of the phone-change verification screen. It reads the phone, country and
 * resend limits from the launching intent and shows the number, and the user types the code into
 * SecurityCodeView. Completing the code shows an inline progress and calls presenter.changePhone.
 * The presenter's callbacks then close dialogs and either finish with a result, send the user to
 * login, or show an error. A help line doubles as a countdown: while mFreeze counts down it links
 * to ChangePhoneActivity. Afterwards it opens a bottom dialog offering resend, customer help,
 * changing the phone or waiting. The shared flag mIsShowBottomDialog picks which of the two the
 * link does.
 */
package net.dorvodex.android.dorvodex.cpverifycode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.changephone.ChangePhoneActivity;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.util.DialogUtils;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.verifycode.SecurityCodeView;

public class ChangeVerifyCodeFragment extends BaseFragment implements SecurityCodeView.InputCompleteListener,
        ChangeVerifyCodeContract.View {

    @BindView(R.id.imageView2)
    TextView mImageView;

    @BindView(R.id.securityCodeView)
    SecurityCodeView mSecurityCodeView;

    @BindView(R.id.show_phone)
    TextView mTvPhone;

    @BindView(R.id.root_layout)
    ConstraintLayout mRootLayout;

    @BindView(R.id.toolbar_title)
    Toolbar mToolbar;

    @BindView(R.id.tv_count_time)
    TextView mTvCountTime;

    @BindView(R.id.sending_verify)
    LinearLayout mSendingVerify;

    Unbinder unbinder;

    private ChangeVerifyCodeActivity mActivity;
    private ChangeVerifyCodeContract.Presenter mVerifyCodePresenter;

    /**
     * Ticks left in the resend countdown; ShowReceiveTime sets it and each tick lowers it by one.
     */
    private int mFreeze;
    private String mPhone;
    private String mCountry;
    private Dialog mShowProgressDialog;

    /**
     * Built with the "remain" count from the intent and rebuilt after each successful resend with
     * the new count.
     */
    private Dialog mBottomDialog;
    private String countryText;

    /**
     * True makes the help link open mBottomDialog; false makes it go to ChangePhoneActivity.
     */
    private boolean mIsShowBottomDialog = true ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cp_verify_code_frag, container,false);
        unbinder = ButterKnife.bind(this, view);
        initUI();
        return view;
    }

    private void initUI(){
        mActivity = (ChangeVerifyCodeActivity) getActivity();

        initToolBar();

        Intent intent = mActivity.getIntent();
        // Missing extras default to 0 for the numbers and null for the strings.
        mFreeze = intent.getIntExtra("freeze", 0);
        mPhone = intent.getStringExtra("phoneNum");
        mCountry = intent.getStringExtra("countryNum");
        int remain = intent.getIntExtra ("remain", 0);
        float interval = (float) intent.getDoubleExtra ("interval", 0.0);
        countryText = intent.getStringExtra ("countryCode");

        Typeface iconfont = Typeface.createFromAsset(mActivity.getAssets(), "Dorvodex-Android.ttf");
        mImageView.setTypeface(iconfont);


        mSecurityCodeView.setInputCompleteListener(this);
        mSecurityCodeView.setLogin(false);
        // The resend progress dialog is built up front but shown only when resend is tapped.
        mShowProgressDialog = DialogUtils.showProgressDialog(mActivity
                , getString(R.string.verify_code_resending));
        mBottomDialog = DialogUtils.showBottomDialog(mListener, remain, mActivity);
        mSendingVerify.setVisibility(View.INVISIBLE);

        // The countdown starts only when both freeze and interval are non-zero; otherwise the link
        // opens the bottom dialog at once.
        if(mFreeze!=0 && interval !=0.0f){//判断是否可以点击，无法点击，点击弹窗数据继续参数传递,mFreeze 为0 点击 弹窗不需要参数传递
            mIsShowBottomDialog = false;
            ShowReceiveTime(mFreeze, interval);
        }else {
            mIsShowBottomDialog = true;
            updateCountdownText(false);
        }

        mTvPhone.setText(" +" + countryText + " " + mPhone);
        mTvPhone.getPaint().setFakeBoldText(true);
    }

    private void initToolBar(){
        if(mActivity != null) {
            mActivity.setSupportActionBar(mToolbar);
            ActionBar actionBar = mActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(mActivity.getResources().getString(R.string.SMS_Verify));
                actionBar.setElevation(DorvodexUtil.dip2px(4, getContext()));
            }
        }
    }

    public static ChangeVerifyCodeFragment newInstance() {
        return new ChangeVerifyCodeFragment();
    }

    /**
     * Ticks on a Handler bound to the calling thread's looper. The first tick runs at once; each
     * tick shows mFreeze, lowers it, and reposts after interval seconds. With freeze 3 and
     * interval 1.0 it shows 3, 2 and 1 at 0, 1 and 2 seconds. At 3 seconds mFreeze is 0 and the
     * line switches to the bottom-dialog link.
     */
    public void ShowReceiveTime(int freeze, double interval){
        mFreeze = freeze;
        final android.os.Handler handler = new android.os.Handler();
        // An interval of 0 schedules nothing and leaves the help text as it was.
        if(interval !=0) {
            Runnable runnable = new Runnable() {
                public void run() {
                    //判断Fragment所绑定的Activity是否存活
                    if(isAdded()) {
                       if (mFreeze <= 0) {
                           mIsShowBottomDialog = true;
                           updateCountdownText(false);
                        } else {
                           mIsShowBottomDialog = false;
                           updateCountdownText(true);
                           mFreeze--;
                           handler.postDelayed(this, (long) (interval * 1000.0));
                        }
                    }
                }
            };
            handler.postDelayed(runnable, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * In countdown mode, the text is the formatted wait message with mFreeze, followed by the
     * error-help text, and only that help text is clickable. Otherwise the whole no-receive
     * message is the link.
     */
    private void updateCountdownText(boolean isUpdate){
        String str;
        String clickText;
        if(isUpdate){
            str = String.format(getResources().getString(R.string.verify_code_sms_receive_time),
                    String.valueOf(mFreeze)) + getResources().getString(R.string.verify_code_phone_error_help);
            clickText = getResources().getString(R.string.verify_code_phone_error_help);
        }else {
            str = getResources().getString(R.string.verify_code_no_receive_help);
            clickText = getResources().getString(R.string.verify_code_no_receive_help);
        }
        final SpannableString spannableInfo = new SpannableString(str);
        // The span covers the first place clickText occurs in str.
        if(str.contains(clickText) && isAdded()) {
            spannableInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mIsShowBottomDialog) {
                        mBottomDialog.show();
                    } else {
                        if (mActivity != null) {
                            startActivity(new Intent(mActivity, ChangePhoneActivity.class));
                            mActivity.finish();
                            mActivity.overridePendingTransition (R.anim.animation_enter_home,
                                    R.anim.animation_leave_home);
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if(mActivity != null) {
                        ds.setColor(ContextCompat.getColor(mActivity, R.color.verify_code_sms_help));//设置字体颜色
                    }
                    ds.setUnderlineText(false);
                }
            },str.indexOf(clickText), str.indexOf(clickText)+clickText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvCountTime.setText(spannableInfo);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        mTvCountTime.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setVerifyCodeProgress(boolean status){
        if(status){
            mSendingVerify.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the progress row's space, so the layout does not shift.
            mSendingVerify.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles the bottom dialog's four rows, and each row dismisses the dialog first.
     */
    View.OnClickListener mListener = new View.OnClickListener () {
        @Override
        public void onClick(View view) {
            switch (view.getId ()) {
                case R.id.rl_resend://重新发送验证码
                    setBottomDialogDissmiss ();
                    if (mShowProgressDialog != null && !mShowProgressDialog.isShowing()) {
                        // The progress dialog is closed later by showSendSmsCount, onError,
                        // showRidNotMatch or RedirectLogin.
                        mShowProgressDialog.show();
                    }
                    mVerifyCodePresenter.sendSmsVerifyCode(mPhone, mCountry);
                    break;
                case R.id.rl_client_help:
                    setBottomDialogDissmiss();
                    mActivity.enterQiYu ("来自修改手机号输入验证码页面");
                    break;
                case R.id.rl_revise_phone:
                    setBottomDialogDissmiss ();
                    if (mActivity != null) {
                        mActivity.startActivity (new Intent (mActivity, ChangePhoneActivity.class));
                        mActivity.finish ();
                        mActivity.overridePendingTransition (R.anim.animation_enter_home,
                                R.anim.animation_leave_home);
                    }
                    break;
                case R.id.rl_wait_time:
                    setBottomDialogDissmiss ();
                    break;
            }
        }
    };

    private void setBottomDialogDissmiss(){
        if(mBottomDialog != null && mBottomDialog.isShowing()){
            mBottomDialog.dismiss();
        }
    }

    @Override
    public void inputComplete() {
        hideSoftKeyboard();
        String verifyCode = mSecurityCodeView.getEditContent();
        setVerifyCodeProgress(true);
        mVerifyCodePresenter.changePhone(mPhone, verifyCode, mCountry);
    }

    @Override
    public void deleteContent(boolean isDelete) {

    }

    @Override
    public void setPresenter(ChangeVerifyCodeContract.Presenter presenter) {
        // A null presenter throws here.
        mVerifyCodePresenter =
                Preconditions.checkNotNull(presenter, "presenter cannot be null!");
    }

    @Override
    public void showSendSmsCount(int freeze, double interval, int remain) {
        if(isAdded()) {
            setProgressDialogDissmiss();
            if (mActivity != null) {
                Toast.makeText(mActivity, getResources().getText(R.string.ChangePhoneNumber_toast_verify_code_sent),
                        Toast.LENGTH_SHORT).show();
            }
            // Restarts the countdown with the server's new values, then replaces the bottom dialog
            // so it shows the new remaining count.
            ShowReceiveTime(freeze, interval);
            if(mActivity !=null){
                mBottomDialog = DialogUtils.showBottomDialog (mListener, remain, mActivity);
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        if(isAdded()) {
            // Clears the typed code so the user can retry; a null or empty message falls back to
            // the generic internal-error text.
            mSecurityCodeView.clearEditText();
            setVerifyCodeProgress(false);
            setProgressDialogDissmiss();
            if (mActivity != null) {
                if (errorMsg == null || "".equalsIgnoreCase(errorMsg)) {
                    Toast.makeText(mActivity, getString(R.string.common_msg_internal_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void changePhoneSuccess() {
        if(isAdded() && mActivity != null) {
            /**
             * 通知NavigationView 更新数据
             */
            Intent intentLocal = new Intent();
            // Broadcasts to the side menu with action "login" and the new phone so it can refresh.
            intentLocal.putExtra("action", "login");
            intentLocal.putExtra("phone", mPhone);
            intentLocal.setAction(Constant.BROADCAST_FOR_SIDE_MENU);
            mActivity.sendBroadcast(intentLocal);

            /**
             * 通知个人账户页面更新数据
             */
            setVerifyCodeProgress(false);
            Intent returnIntent = new Intent();
            // RESULT_OK lets the caller know the phone changed.
            mActivity.setResult(Activity.RESULT_OK, returnIntent);
            Toast.makeText(mActivity,R.string.ChangePhoneNumber_toast_phone_changed,Toast.LENGTH_LONG).show();
            SharedPreferences sp = mActivity.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
            // Saves the country code shown on this screen under "userCountryCode"; apply writes in
            // the background.
            sp.edit().putString("userCountryCode", countryText).apply();
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        }
    }

    @Override
    public void showRidNotMatch() {
        if(isAdded() && mActivity != null) {
            setProgressDialogDissmiss();//先关闭重发的进度框
            // Clears the saved account data through the activity, then opens login marked with
            // deviceRemoved=yes.
            mActivity.resetSharePreFile();
            Toast.makeText(mActivity, getString(R.string.common_msg_device_removed_from_account),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mActivity, LoginActivity.class);
            intent.putExtra("deviceRemoved", "yes");
            startActivity(intent);
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        }
    }

    @Override
    public void RedirectLogin() {
        if(isAdded() && mActivity != null) {
            setProgressDialogDissmiss();//先关闭重发的进度框
            //如果被删除，则直接回到登陆页面，
            Intent intent = new Intent (mActivity, LoginActivity.class);
            intent.putExtra ("deviceRemoved", "yes");
            // Unlike showRidNotMatch, this clears the whole task so login becomes the only screen;
            // saved data is not reset and no toast is shown.
            intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity (intent);
            mActivity.finish ();
            mActivity.overridePendingTransition (R.anim.animation_enter_home, R.anim.animation_leave_home);
        }
    }

    private void setProgressDialogDissmiss(){
        if (mShowProgressDialog != null && mShowProgressDialog.isShowing()) {
            mShowProgressDialog.dismiss();
        }
    }

    private void hideSoftKeyboard(){//隐藏软键盘
        View view = mActivity.getCurrentFocus();
        // Does nothing when no view has focus, since there is no window token to hide the keyboard
        // from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
