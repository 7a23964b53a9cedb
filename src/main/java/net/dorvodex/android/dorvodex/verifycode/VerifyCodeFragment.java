/*
 * Drives the screen where the user types the SMS code sent to their phone. On creation it reads
 * the phone, country and timing extras from the host activity's intent, shows the formatted
 * number, and either starts a countdown or shows a help link at once. When the code view reports
 * that input is complete, the code goes to the presenter, which answers through loginSuccess,
 * onError, showRidNotMatch or showSendSmsCount. A bottom dialog offers four choices: wait, change
 * the number, resend the code, or open customer support. The mIsShowBottomDialog flag, shared
 * between the countdown and the clickable help text, decides whether a tap opens that dialog or
 * returns to login.
 */
package net.dorvodex.android.dorvodex.verifycode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookSdk;
import com.google.gdata.util.common.base.Preconditions;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.util.DialogUtils;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.SharePreFile;

/**
 *
 * 注册验证界面显示
 */
public class VerifyCodeFragment extends Fragment implements SecurityCodeView.InputCompleteListener, VerifyCodeContract.View {

    @BindView(R.id.securityCodeView)
    SecurityCodeView mSecurityCodeView;
    @BindView(R.id.sending_verify)
    LinearLayout mSendingVerify;
    @BindView(R.id.show_phone)
    TextView mTvPhone;
    @BindView(R.id.root_layout)
    ConstraintLayout mRootLayout;
    @BindView(R.id.imageView)
    ImageView mImageView;
    @BindView(R.id.tv_count_time)
    TextView mTvCountTime;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * Phone number and country value from the intent, passed unchanged to the presenter for login
     * and resend; mPhone is also used as the support user id.
     */
    private String mPhone, mCountry;
    private Dialog mShowProgressDialog;
    /**
     * Built from the server's remaining count, and built again after each successful resend so it
     * carries the newest remain value.
     */
    private Dialog mBottomDialog;
    /**
     * Counter that the countdown decrements once per interval; zero or less means the countdown
     * has ended.
     */
    private int mFreeze;
    /**
     * Read by the clickable help text: true once the countdown is over, so a tap opens the bottom
     * dialog instead of returning to login.
     */
    private boolean mIsShowBottomDialog = false;

    /**
     * Set only through setPresenter, and it must be set before onResume, which calls start on it.
     */
    private VerifyCodeContract.Presenter mVerifyCodePresenter;
    /**
     * Host activity cast in initUI; it stays null if there was no activity then, and most actions
     * below check it before use.
     */
    private VerifyCodeActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.verify_code_frag, container, false);
        unbinder = ButterKnife.bind(this, root);
        // The fragment receives inputComplete and deleteContent callbacks from the code view.
        mSecurityCodeView.setInputCompleteListener(this);
        mSecurityCodeView.setLogin(true); // 设置是否是登录界面
        // initUI uses the bound views, so it has to run after bind.
        initUI();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // VerifyCodePresenter.start has an empty body.
        mVerifyCodePresenter.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView; the binding class throws if unbind is called
        // a second time.
        unbinder.unbind();
    }

    /**
     * Country code from the intent; it is shown before the number and saved to preferences on
     * successful login.
     */
    private String countryText;

    /**
     * 初始化视图
     */
    private void initUI() {
        // The cast assumes the host is VerifyCodeActivity; any other host throws
        // ClassCastException.
        mActivity = (VerifyCodeActivity) getActivity();
        if (mActivity != null) {
            Intent intent = mActivity.getIntent();
            // Missing extras fall back to 0, 0.0 or null.
            mFreeze = intent.getIntExtra("freeze", 0);
            mPhone = intent.getStringExtra("phoneNum");
            float interval = (float) intent.getDoubleExtra("interval", 0.0);
            mCountry = intent.getStringExtra("countryNum");
            int remain = intent.getIntExtra("remain", 0);
            countryText = intent.getStringExtra("countryCode");

            // Both dialogs come from DialogUtils here and are kept for later show and dismiss
            // calls.
            mShowProgressDialog = DialogUtils.showProgressDialog(mActivity, getString(R.string.verify_code_resending));
            mBottomDialog = DialogUtils.showBottomDialog(mListener, remain, mActivity);
            // The verifying indicator stays hidden until a full code has been entered.
            mSendingVerify.setVisibility(View.INVISIBLE);
            // A countdown runs only when both freeze and interval are nonzero. For example, freeze
            // 60 with interval 1.0 counts down, while freeze 60 with interval 0 shows the
            // no-receive help at once.
            if (mFreeze != 0 && interval != 0.00f) {
                mIsShowBottomDialog = false;
                ShowReceiveTime(mFreeze, interval);
            } else {
                mIsShowBottomDialog = true;
                updateCountdownText(false);
            }
            // The display uses countryText rather than mCountry, so country code 44 and phone
            // 7700900123 show as " +44 7700900123".
            mTvPhone.setText(" +" + countryText + " " +mPhone);
            mTvPhone.getPaint().setFakeBoldText(true);
            controlKeyboardLayout(mRootLayout);
        }
    }

    /**
     * 软键盘弹出时，控制logo的透明度
     */
    private void  controlKeyboardLayout(final ConstraintLayout root) {
        // Runs on every global layout pass of the root, and the isAdded check skips the work once
        // the fragment is detached.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(isAdded()) {
                            Rect r = new Rect();
                            root.getWindowVisibleDisplayFrame(r);
                            // Height of the root view that lies below the visible frame. For
                            // example, height 1920 with visible bottom 1100 gives 820, so the logo
                            // dims to alpha 100 of 255; with no keyboard the difference stays
                            // small and alpha goes back to 255.
                            int heightDiff = root.getRootView().getHeight() - r.bottom;
                            if (heightDiff > 150) { // if more than 150 pixels, its probably a keyboard...
                                mImageView.setImageAlpha(100);
                            } else {
                                mImageView.setImageAlpha(255);
                            }
                        }
                    }
                });
    }

    /**
     * 创建 VerifyCodeFragment 实例
     */
    public static VerifyCodeFragment newInstance() {
        // Takes no arguments; the fragment reads its data from the host activity's intent instead.
        return new VerifyCodeFragment();
    }

    @Override
    public void setPresenter(VerifyCodeContract.Presenter presenter) {
        // Throws if presenter is null; VerifyCodePresenter calls this from its own constructor.
        mVerifyCodePresenter = Preconditions.checkNotNull(presenter, "presenter cannot be null!");
    }

    /**
     * 服务器返回验证码发送时间
     *
     * @param freeze   服务器端限制请求接口时间
     * @param interval 验证码可以发送最小间隔时间
     */
    @Override
    public void showSendSmsCount(int freeze, double interval, int remain) {
        // Called after a successful resend; when the fragment is not attached, no UI work is done.
        if (isAdded()) {
            setProgressDialogDissmiss();
            if (mActivity != null) {
                Toast.makeText(mActivity, getResources().getText(R.string.ChangePhoneNumber_toast_verify_code_sent), Toast.LENGTH_SHORT).show();
            }
            // Restarts the countdown with the server's new values, then replaces the bottom dialog
            // so its remain count matches the response.
            ShowReceiveTime(freeze, interval);
            if (mActivity != null) {
                mBottomDialog = DialogUtils.showBottomDialog(mListener, remain, mActivity);
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        if (isAdded()) {
            // Clears the entered code so it can be typed again, and hides both the verifying
            // indicator and the resend progress dialog.
            mSecurityCodeView.clearEditText();
            setVerifyCodeProgress(false);
            setProgressDialogDissmiss();
            if (mActivity != null) {
                // A null or empty message falls back to the generic internal-error text.
                if (errorMsg == null || "".equalsIgnoreCase(errorMsg)) {
                    Toast.makeText(mActivity, getString(R.string.common_msg_internal_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 正确验证后，跳转到首页
     */
    @Override
    public void loginSuccess(@NonNull String successMsg) {
        if (isAdded() && mActivity != null) {
            // Logs out of the Unicorn support session before moving to the home screen.
            Unicorn.logout(); // 删除客服缓存
            SharePreFile.putBoolean(mActivity, "from_login_in", true);
            SharePreFile.putBoolean(mActivity, "account_had_remove", false);
            // An empty success message means no toast is shown.
            if (!"".equals(successMsg)) {
                Toast.makeText(mActivity, successMsg,
                        Toast.LENGTH_SHORT).show();
            }
            setVerifyCodeProgress(false);
            SharedPreferences sp = mActivity.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE);
            // Saves the displayed country code in the app's private preferences under
            // userCountryCode.
            sp.edit().putString("userCountryCode", countryText).apply();
            Intent intent = new Intent(mActivity, HomeActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing HomeActivity and removes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            mActivity.finish();
            // The transition override comes right after finish so that it applies to this exit.
            mActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        }
    }

    /**
     * 设备已从本账户移除
     */
    @Override
    public void showRidNotMatch() {
        if (isAdded() && mActivity != null) {
            Toast.makeText(mActivity, getString(R.string.common_msg_device_removed_from_account),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mActivity, LoginActivity.class);
            // Tells LoginActivity that it was opened because the device was removed.
            intent.putExtra("deviceRemoved", "yes");
            startActivity(intent);
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        }
    }

    /**
     * 输入验证码完成，请求登录接口
     */
    @Override
    public void inputComplete() {
        // Hides the keyboard, reads the full code and shows the verifying indicator before the
        // request; the result comes back through loginSuccess, onError or showRidNotMatch.
        hideSoftKeyboard();
        String verifyCode = mSecurityCodeView.getEditContent();
        setVerifyCodeProgress(true);
        if (mActivity != null) {
            String androidId = DorvodexUtil.getAndroidId(mActivity);
            // The request is sent only when the activity exists, because the Android ID lookup
            // uses it as a context; without the activity the indicator stays visible.
            mVerifyCodePresenter.loginAccount(mPhone, verifyCode, mCountry, androidId);
        }
    }

    /**
     * Deletions in the code view need no handling here.
     */
    @Override
    public void deleteContent(boolean isDelete) {

    }

    /**
     * 倒计时显示验证码接收时间
     */
    public void ShowReceiveTime(final int freeze, final double interval) {
        // The count lives in the field mFreeze so that the runnable and updateCountdownText share
        // one value; each call resets it to the new freeze.
        this.mFreeze = freeze;
        final Handler handler = new Handler();
        // With interval 0 nothing is scheduled and the current text stays.
        if (interval != 0.0) {
            final Runnable runnable = new Runnable() {
                public void run() {
                    if (isAdded()) {
                        // Each tick shows the current value, then decrements it and posts again.
                        // For example, freeze 3 with interval 1.0 shows 3, 2 and 1 one second
                        // apart, and at 0 switches to the no-receive help.
                        if (mFreeze <= 0) {
                            mIsShowBottomDialog = true;
                            updateCountdownText(false);
                        } else {
                            mIsShowBottomDialog = false;
                            updateCountdownText(true);
                            mFreeze--;
                            // interval is in seconds, so 1.5 becomes a 1500 ms delay.
                            handler.postDelayed(this, (long) (interval * 1000));
                        }
                    }
                }
            };
            // The first tick is posted with no delay on the calling thread's looper, so the count
            // appears immediately.
            handler.postDelayed(runnable, 0);
        }
    }

    /**
     * Builds the hint below the code field. With isUpdate true it shows the remaining count
     * followed by the phone-error help; otherwise it shows only the no-receive help. Only the help
     * part is clickable.
     */
    private void updateCountdownText(boolean isUpdate) {
        SpannableString spannableInfo;
        String tip, help;
        if (isUpdate) {
            // The format string receives mFreeze as text, for example "42", and the phone-error
            // help is appended so it can be found and linked.
            tip = String.format(getResources().getString(R.string.verify_code_sms_receive_time),
                    String.valueOf(mFreeze)) + getResources().getString(R.string.verify_code_phone_error_help);
            help = getResources().getString(R.string.verify_code_phone_error_help);
        } else {
            tip = getResources().getString(R.string.verify_code_no_receive_help);
            help = getResources().getString(R.string.verify_code_no_receive_help);
        }
        spannableInfo = new SpannableString(tip);

        // In both branches tip contains help, so the span is added whenever the fragment is
        // attached.
        if (tip.contains(help) && isAdded()) {
            // 添加点击事件
            spannableInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mActivity != null) {
                        // During the countdown the link returns to login so the number can be
                        // changed; after it ends, the link opens the bottom dialog of options.
                        if (mIsShowBottomDialog) {
                            mBottomDialog.show();
                        } else {
                            startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                            mActivity.overridePendingTransition(R.anim.animation_enter_home,
                                    R.anim.animation_leave_home);
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) { // 设置文字的颜色
                    // Keeps the default link styling, then sets the help color and removes the
                    // underline.
                    super.updateDrawState(ds);
                    if (mActivity != null) {
                        ds.setColor(ContextCompat.getColor(mActivity, R.color.verify_code_sms_help));
                        ds.setUnderlineText(false); // 去除超链接的下划线
                    }
                }
            }, tip.indexOf(help), tip.indexOf(help) + help.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mTvCountTime.setText(spannableInfo);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mTvCountTime.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * INVISIBLE rather than GONE keeps the indicator's space in the layout, so the screen does not
     * shift when it appears.
     */
    public void setVerifyCodeProgress(boolean isShow) {
        if (isShow) {
            mSendingVerify.setVisibility(View.VISIBLE);
        } else {
            mSendingVerify.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 验证码发送进度条
     */
    private void setProgressDialogDissmiss() {
        // The checks make this a no-op when the dialog is absent or already hidden.
        if (mShowProgressDialog != null && mShowProgressDialog.isShowing()) {
            mShowProgressDialog.dismiss();
        }
    }

    private void setBottomDialogDissmiss() {
        if (mBottomDialog != null && mBottomDialog.isShowing()) {
            mBottomDialog.dismiss();
        }
    }

    /**
     * Click handler passed to DialogUtils.showBottomDialog; each of the four option rows dismisses
     * the bottom dialog and records the choice with setFabricEvent.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_wait_time: // 等待
                    setBottomDialogDissmiss();
                    setFabricEvent("wait");
                    break;
                case R.id.rl_revise_phone: // 更改手机号
                    setBottomDialogDissmiss();
                    setFabricEvent("change");
                    if (null != mActivity) {
                        // Returns to the login screen without a transition override.
                        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                        mActivity.finish();
                    }
                    break;
                case R.id.rl_resend: // 重发验证码
                    setBottomDialogDissmiss();
                    // The progress dialog stays up until showSendSmsCount or onError dismisses it.
                    if (mShowProgressDialog != null && !mShowProgressDialog.isShowing()) {
                        mShowProgressDialog.show();
                    }
                    setFabricEvent("resend");
                    // The resend result arrives in showSendSmsCount, which restarts the countdown.
                    mVerifyCodePresenter.sendSmsVerifyCode(mPhone, mCountry);
                    break;
                case R.id.rl_client_help: // 跳转客服帮助
                    setBottomDialogDissmiss();
                    setFabricEvent("cs");
                    // With no network connection, shows a snackbar and stops; the application
                    // context for the check comes from FacebookSdk.
                    if (!DorvodexUtil.isNetworkConnected(FacebookSdk.getApplicationContext()) && mActivity != null) {
                        Snackbar.make(mRootLayout, mActivity.getResources()
                                .getString(R.string.common_msg_network_shutdown), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // Logs service availability as a custom Answers event before acting on it.
                    boolean isAvailable = Unicorn.isServiceAvailable();
                    Answers.getInstance().logCustom(new CustomEvent("Support API").putCustomAttribute
                            ("API Result ", String.valueOf(isAvailable)));
                    if (!Unicorn.isServiceAvailable() && mActivity != null) {
                        Toast.makeText(FacebookSdk.getApplicationContext(),
                                mActivity.getResources().getString(R.string.qiyu_no_use), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Marks this page as the source of the support request; the phone number is
                    // attached as the support user id and as user data.
                    ConsultSource source = new ConsultSource("  ", "来自注册输入验证码页面", null);
                    YSFUserInfo userInfo = new YSFUserInfo();
                    userInfo.userId = mPhone;
                    userInfo.data = DorvodexUtil.userInfoData(null, mPhone).toString();
                    Unicorn.setUserInfo(userInfo);
                    Unicorn.openServiceActivity(FacebookSdk.getApplicationContext(),
                            FacebookSdk.getApplicationContext().getResources().getString(R.string.Home_text_title), source);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 隐藏键盘
     */
    private void hideSoftKeyboard() {
        if(mActivity != null) {
            // The focused view supplies the window token; if no view has focus, the keyboard is
            // left as it is.
            View view = mActivity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * 手动点击超时按钮，埋点
     */
    private void setFabricEvent(@NonNull String click) {
        if(mActivity != null) {
            // Logs only for new-user logins that have a recorded SMS send time, treated as
            // milliseconds. For example, sent at 1000 and clicked at 46000 logs time 45000 with
            // the chosen method.
            boolean newUser = SharePreFile.getBoolean(mActivity, "NewUserLogin", false);
            long sendSMS = SharePreFile.getLong(mActivity, "SendSMS", 0);
            if (newUser && sendSMS != 0) {
                long chooseTime = System.currentTimeMillis();
                long time = chooseTime - sendSMS;
                Answers.getInstance().logCustom(new CustomEvent("SMS Timeout")
                        .putCustomAttribute("method", click)
                        .putCustomAttribute("time", time));
            }
        }
    }
}
