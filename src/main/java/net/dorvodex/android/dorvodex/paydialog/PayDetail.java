/*
 * Shows a payment dialog pinned to the bottom of the screen for one service item taken from the
 * fragment arguments. The user picks a payment channel, and the dialog hands the order to that
 * channel's SDK or flow. onCreate builds the repositories and a PayPresenter, but mPresenter is
 * only assigned in setPresenter, and onResume calls start on it. The presenter answers through
 * setChannelList, which picks a default channel so that settingPayStyle can fill in the icon, name
 * and price. The pay button asks for payment info, and setPaymentInfo launches WeChat, Alipay,
 * PayPal, the Stripe card form or the NB confirmation. The static PayStyle and Rate carry the
 * current channel and its price divisor through all of these steps.
 */
package net.dorvodex.android.dorvodex.paydialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.utils.Utils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gdata.util.common.base.Preconditions;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.PaymentRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.PaymentLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.PaymentRemoteDataSource;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexAccount;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexChannel;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexPaymentInfo;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.PayChannelList;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.PayResultConfirm;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.PaymentService;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.StripeCreditCardPay;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.UpdateAccount;
import net.dorvodex.android.dorvodex.payresult.PayCallBackListener;
import net.dorvodex.android.dorvodex.payresult.PayType;
import net.dorvodex.android.dorvodex.payresult.alipay.AliPayResponseListener;
import net.dorvodex.android.dorvodex.payresult.alipay.AliPayResult;
import net.dorvodex.android.dorvodex.payresult.paypal.PaypalController;
import net.dorvodex.android.dorvodex.payresult.wechat.WechatPayApi;
import net.dorvodex.android.dorvodex.purchase.BuyActivity;
import net.dorvodex.android.dorvodex.purchase.BuyFragment;
import net.dorvodex.android.dorvodex.purchase.TextLineMiddle;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexServiceItem;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name: PayDetail (dialog)
 * Purpose: 购买详情界面，用户选择支付渠道后到渠道SDK支付
 *          当用户支付后能重新设置账号信息和刷新界面
 *
 */
public class PayDetail extends DialogFragment
        implements View.OnClickListener, AliPayResponseListener, PayCallBackListener, PayContract.View,PayCreditCard.setStripePayToken {

    private TextView mChooseIcon;
    /**
     * Divisor that turns the item's value into the shown and logged price. It is static, so a rate
     * applied by settingPayStyle carries over into later instances of this dialog. It starts at
     * 10, the same rate setAliPay gives its fallback channel.
     */
    private static int Rate = 10;
    private TextView mChoosePayStyleName;
    private TextView mRMB;
    private TextView mRMBPrice;
    private Button mSurePay;
    /**
     * Id of the channel that is currently applied, static and shared by every instance. It is -1
     * until settingPayStyle runs; -1 matches no case in onClick, so it falls through to the
     * presenter with the "Unknown" label.
     */
    private static int PayStyle = -1;
    private TextLineMiddle mNoNeedPrice;
    private TextView mCloseOrBack;
    private LinearLayout mPayStyleReChoose;
    /**
     * Item being bought, read from the arguments in initDate. getData checks it for null, but the
     * pay button path, settingPayStyle's NB branch and every success callback dereference it
     * without a check.
     */
    private DorvodexServiceItem dorvodexServiceItem;

    /**
     * Channels delivered by the presenter; setDefaultStyle searches this list by channel id to
     * find the default.
     */
    private List<DorvodexChannel> channelList;
    private LinearLayout mContentLayout;
    private ProgressBar mProgressLoad;
    private TextView mErrorTip;

    /**
     * Created lazily on the first showProgress and then reused, so dismissProgress always targets
     * the same instance.
     */
    private ProgressDialog progressDialog = null;
    private DorvodexAccount mAccountInfo;
    private PayContract.Presenter mPresenter;
    /**
     * flow and quantityDataQuota are refreshed on every pay click. The PayPal branch of
     * setPaymentInfo reads them later to build the order description.
     */
    private double flow;
    private String quantityDataQuota = "";
    /**
     * Built once, then refilled field by field from each WeChat order's callback JSON before it is
     * sent.
     */
    private PayReq mWxPayReq = null;
    /**
     * Cleared when the channel chooser opens, so the next back press is swallowed instead of
     * opening the leave dialog. The key listener then sets it back to true.
     */
    private boolean canClose = true;
    /**
     * Bill id of the latest order. Each success callback confirms it once and then nulls it, so a
     * repeated callback does not confirm it twice. getToken also sends it with the Stripe token.
     */
    private String mOrderNum = null;

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Stretches the dialog window to the full screen width, keeps its current height, then
        // anchors it to the bottom edge with the gravity below.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        }
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(wlp);
    }

    //创建Presenter
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Repositories are built from the application context, not the activity, so they do not
        // keep this dialog's activity alive.
        super.onCreate(savedInstanceState);

        PaymentRepository paymentRepository = PaymentRepository.getInstance(
                PaymentRemoteDataSource.getInstance( FacebookSdk.getApplicationContext()),
                PaymentLocalDataSource.getInstance(FacebookSdk.getApplicationContext()));

        AccountRepository accountRepository = AccountRepository.getInstance(
                AccountRemoteDataSource.getInstance(FacebookSdk.getApplicationContext()),
                AccountLocalDataSource.getInstance(FacebookSdk.getApplicationContext()));

        // The new presenter is not stored here. mPresenter is filled only by setPresenter, and
        // onResume calls mPresenter.start without a null check, so setPresenter must have run by
        // then.
        new PayPresenter(
                PayDetail.this,
                new PaymentService(paymentRepository),
                UseCaseHandler.getInstance(),
                new PayChannelList(paymentRepository),
                new UpdateAccount(accountRepository),
                new PayResultConfirm(paymentRepository),
                new StripeCreditCardPay(paymentRepository));
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requestWindowFeature has to be called before any content is added to the dialog, so it
        // comes ahead of the inflate below.
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own background show. The
            // window animation comes from the detail_dialog style.
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
            dialog.getWindow().setWindowAnimations(R.style.detail_dialog);
        }

        // Handles back presses. The first one builds the leave-confirmation dialog and keeps it;
        // later presses show it again if it is not already visible. When canClose is false, the
        // press is only used to restore canClose. Returning true consumes the key, so the dialog
        // is never dismissed by back directly.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            private Dialog backDialog;

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (canClose) {
                        if (backDialog == null) {
                            backDialog = showDialog();
                        } else {
                            // Skips reshowing while the activity is finishing, because showing a
                            // dialog on a finishing activity can fail.
                            if (!getActivity().isFinishing() && ! backDialog.isShowing()) {
                                backDialog.show();
                            }
                        }
                    } else {
                        canClose = true;
                    }
                    ret = true;
                }
                return ret;
            }

        });
        View view = inflater.inflate(R.layout.pay_detail, container, false);

        // Views are bound before the arguments are read. Neither step depends on the other, and
        // both finish before the presenter delivers channels in onResume.
        initView(view);
        initDate();

        return view;
    }

    //读取传入的套餐数据
    private void initDate() {

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The key is the BuyFragment class name as a string and must match the key the caller
            // used. onClick passes the item on to PayStyleChoose under the same key.
            dorvodexServiceItem = (DorvodexServiceItem) bundle.getSerializable("net.dorvodex.android.dorvodex.purchase.BuyFragment");
        }
    }

    private void initView(View view) {

        // Loads the custom font used by icon text views such as mCloseOrBack and mChooseIcon, so
        // their text is drawn as glyphs from that font.
        Typeface fromAsset = Typeface.createFromAsset(getActivity().getAssets(), "Dorvodex-Android.ttf");

        mCloseOrBack = (TextView) view.findViewById(R.id.close_or_back);
        mCloseOrBack.setTypeface(fromAsset);
        mCloseOrBack.setOnClickListener(this);
        mSurePay = (Button) view.findViewById(R.id.sure_pay);
        mSurePay.setOnClickListener(this);

        mChooseIcon = (TextView) view.findViewById(R.id.choose_icon);
        mChooseIcon.setTypeface(fromAsset);
        mChoosePayStyleName = (TextView) view.findViewById(R.id.choose_payStyle_name);
        TextView mGoChoosePayStyle = (TextView) view.findViewById(R.id.go_choose_pay_style);
        mGoChoosePayStyle.setTypeface(fromAsset);

        mRMB = (TextView) view.findViewById(R.id.RMB);
        mRMBPrice = (TextView) view.findViewById(R.id.RMB_Price);
        mNoNeedPrice = (TextLineMiddle) view.findViewById(R.id.no_need_price);

        mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        mProgressLoad = (ProgressBar) view.findViewById(R.id.progress_load);
        // Starts in the loading state. setDefaultStyle swaps in the content, or it and onError
        // show the error tip instead.
        mContentLayout.setVisibility(View.GONE);
        mProgressLoad.setVisibility(View.VISIBLE);

        mErrorTip = (TextView) view.findViewById(R.id.ErrorTip);
        mPayStyleReChoose = (LinearLayout) view.findViewById(R.id.PayStyleReChoose);
        mPayStyleReChoose.setOnClickListener(this);

        DorvodexUtil.setIconBackground(getActivity(),mCloseOrBack);
        DorvodexUtil.setItemIconBackground(getActivity(),mPayStyleReChoose);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including after the user comes back from an external payment app
        // or the PayPal activity.
        mPresenter.start();
    }

    //查看系统默认支付方式
    private void readDefaultStyle(){

        // Mode 0 is private mode. The stored Pay_Style value is read with 0 as its default, and 0
        // means no remembered channel.
        SharedPreferences payStyle_defaultSelect = getActivity().getSharedPreferences("PayStyle_DefaultSelect", 0);

        if (payStyle_defaultSelect != null){

            //123表示支付为支付宝，124表示支付为微信
            int pay_style = payStyle_defaultSelect.getInt("Pay_Style",0);

            //无默认支付方式时，优先使用微信支付，其次使用支付宝支付
            if (pay_style == 0){

                //扫描本地有无微信客户端，存在微信优先使用微信支付
                if (scannerWeChat()){

                    PayStyle = 124;
                    setDefaultStyle(PayStyle);

                } else {        //无微信客户端，使用支付宝

                    PayStyle = 123;
                    setDefaultStyle(PayStyle);
                }

            //若存在默认支付方式且为微信支付时，若不存在微信客户端则改为支付宝
            } else if (pay_style == 124){

                if (scannerWeChat()){

                    PayStyle = 124;
                    setDefaultStyle(PayStyle);

                } else {        //无微信客户端，使用支付宝

                    PayStyle = 123;
                    setDefaultStyle(PayStyle);
                }

            } else {

                // Any other remembered id, for example 107 or 131, is passed through as it is;
                // setDefaultStyle falls back if that id is not in the channel list. Because 0
                // means no default, NB can never be restored as the remembered channel here.
                setDefaultStyle(pay_style);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseOrBack) {
            // Builds a new leave dialog on every click, unlike the back key handler, which reuses
            // one.
            showDialog();
        } else if (v == mPayStyleReChoose) {
            PayStyleChoose payStyleChoose = new PayStyleChoose();
            if (dorvodexServiceItem != null){
                Bundle bundle = new Bundle();
                bundle.putSerializable("net.dorvodex.android.dorvodex.purchase.BuyFragment",dorvodexServiceItem);
                payStyleChoose.setArguments(bundle);
            }
            // Not cancelable, so the chooser can only close through its own controls.
            payStyleChoose.setCancelable(false);
            // The chooser is added with state loss allowed, so a click after the state was saved
            // still opens it. It reports the chosen channel back through the DorvodexChannel event.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(payStyleChoose, "pay_style");
            ft.commitAllowingStateLoss();

            // Lets the back press meant for the chooser pass without also opening this dialog's
            // leave prompt.
            canClose = false;
        } else if (v == mSurePay) {
            // The progress dialog is shown before the request is sent. The NB branch dismisses it
            // right away because its request only goes out after a second confirmation.
            showProgress();

            //payModeName 统计的支付类型
            String payModeName = "Unknown";
            // Maps channel ids to the names used in analytics. Ids not listed here, such as -1,
            // keep "Unknown".
            switch (PayStyle) {
                case 0:
                    payModeName = "NB";
                    break;
                case 123:
                    payModeName = "Alipay";
                    break;
                case 124:
                    payModeName = "WeChat";
                    break;
                case 107:
                    payModeName = "Paypal";
                    break;
                case 131:
                    payModeName = "Stripe Credit Card";
                    break;
            }

            if (PayStyle != 0) { // 只统计非NB支付

                // Checkout is logged in USD for 107 and 131 and in CNY for every other id. The
                // total price is value / Rate, so a value of 300 with Rate 10 logs 30.
                Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                        .putCurrency((PayStyle == 107||PayStyle == 131)  ? Currency.getInstance("USD") : Currency.getInstance("CNY"))
                        .putTotalPrice(BigDecimal.valueOf(dorvodexServiceItem.getValue() / Rate))
                        .putItemCount(1)
                        .putCustomAttribute("channel", payModeName));

            }

            // dorvodexServiceItem must be non-null from this point, because it is dereferenced
            // without a check.
            int sID = dorvodexServiceItem.getServiceId();
            flow = dorvodexServiceItem.getFlow();

            // flow is cast to long before it is formatted with a unit name, so any fractional part
            // is dropped.
            quantityDataQuota = Utils.getConversionWithUnitName((long) flow);

            if (PayStyle == 124) {

                //本机没安装微信时，弹框提示
                if (scannerWeChat()) {
                    // WeChat orders are requested only when the WeChat app is installed; otherwise
                    // the user sees a failure dialog.
                    mPresenter.getPaymentInfo(PayStyle, sID);
                } else {
                    showFailDialog(getString(R.string.no_WeChat));
                }

            } else if (PayStyle == 0) {

                dismissProgress();
                // NB does not request payment info right away. openNBDialog shows the formatted
                // value and item text, and its confirm button sends getPaymentInfo(0, sid).
                openNBDialog(String.format("" + getString(R.string.Payment_text_info_dialog), dorvodexServiceItem.getValue(), dorvodexServiceItem.getName() + " " + dorvodexServiceItem.getDesc()), sID);

            } else {

                // Alipay, PayPal, Stripe and any other id go straight to the presenter. The reply
                // arrives in setPaymentInfo or onError.
                mPresenter.getPaymentInfo(PayStyle, sID);

            }

        }

    }

    private void showProgress(){

        // Only shown while attached, because the progress dialog needs the activity as its
        // context.
        if (isAdded()) { //Fragment of PayDetail add activzity。

            if (progressDialog == null)
                progressDialog = DorvodexUtil.createProgressDialog(getActivity());

            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }
    }

    private void dismissProgress(){

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
    }

    /**
     * Confirmation step for NB payment. Any exception while the dialog is built, for example with
     * the activity gone, is swallowed and nothing is shown.
     */
    public void openNBDialog(@NonNull String message, final int sid) {
        try{
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setContentView(R.layout.custom_message_dialog);
            dialog.setCanceledOnTouchOutside(false);
            TextView title = dialog.findViewById(R.id.title);
            TextView contentMessage = dialog.findViewById(R.id.content);
            TextView leftButton = dialog.findViewById(R.id.left_btn);
            TextView rightButton = dialog.findViewById(R.id.right_btn);
        
            title.setText(getString(R.string.Payment_dialog_title_confirm));
            contentMessage.setText(message);
            leftButton.setText(getString(R.string.common_text_CANCEL));
            rightButton.setText(getString(R.string.common_text_exchange_nb));
            rightButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // The request is sent before the progress dialog appears; its reply closes
                    // that dialog in setPaymentInfo or onError.
                    mPresenter.getPaymentInfo(0, sid); // 0 表示 nb 支付
                    showProgress();
                    dialog.dismiss();
                }
            });
        
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch(Exception e){
            
        }
    }



    /**
     * The ASYNC thread mode delivers the event on a background thread, so the UI work is posted to
     * the main thread. The event is dropped if the fragment has no activity.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(final DorvodexChannel dorvodexChannel) {

        if (getActivity() != null){

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    settingPayStyle(dorvodexChannel);

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here, not in onStop, keeps channel events arriving while the dialog is
        // stopped, for example while the chooser or a payment app is in front.
        EventBus.getDefault().unregister(this);
    }

     /**
      * Leave confirmation. The right button only dismisses the prompt and stays on the payment
      * screen; the left button dismisses it and closes the whole payment dialog. The dialog is
      * returned so the back key handler can show it again.
      */
     private Dialog showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.custom_message_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = dialog.findViewById(R.id.title);
        TextView contentMessage = dialog.findViewById(R.id.content);
        TextView leftButton = dialog.findViewById(R.id.left_btn);
        TextView rightButton = dialog.findViewById(R.id.right_btn);
        title.setText(getString(R.string.sure_go));
        contentMessage.setText(getString(R.string.show_message));
        title.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(getString(R.string.Cancel));
        rightButton.setText(getString(R.string.Continue));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                closeDetailFragment();

            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Looks the dialog up by the tag "pay_detail_dialog" in the activity's fragment manager
     * instead of dismissing this instance, so it only closes the dialog if it was added under that
     * tag. Dismissal allows state loss because this can run after the state was saved.
     */
    private void closeDetailFragment() {
        if (isAdded()) {

            try {
                Fragment detail_dialog = getActivity().getFragmentManager().findFragmentByTag("pay_detail_dialog");
                if (detail_dialog != null) {
                    PayDetail dialog = (PayDetail) detail_dialog;
                    dialog.dismissAllowingStateLoss();
                }
            } catch (NullPointerException e) {
                //Do nothing
            }

        }

    }


    /**
     * Shown after a cancelled payment. The right button keeps the user on the payment screen; the
     * left button closes the payment dialog.
     */
    private void showPayCancelDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.custom_message_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = dialog.findViewById(R.id.title);
        TextView contentMessage = dialog.findViewById(R.id.content);
        TextView leftButton = dialog.findViewById(R.id.left_btn);
        TextView rightButton = dialog.findViewById(R.id.right_btn);
        title.setText(getString(R.string.payment_cancel_title));
        contentMessage.setText(getString(R.string.payment_cancel_show_message));
        title.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(getString(R.string.payment_cancel_Cancel));
        rightButton.setText(getString(R.string.payment_cancel_Continue));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                closeDetailFragment();

            }
        });

        dialog.show();
    }

    /**
     * Applies a chosen channel to the header and price. Unknown ids and 128 change nothing. NB
     * keeps the previous Rate and needs dorvodexServiceItem to be non-null. The other channels
     * replace Rate with the channel's own rate before the price is recomputed.
     */
    private void settingPayStyle(DorvodexChannel payChannel) {

        final DorvodexChannel finalDorvodexChannel = payChannel;
        final int channelId = payChannel.getChannelId();
        // Keeps the low 24 bits of the channel color and writes them as six hex digits, so any
        // alpha or sign bits are dropped. For example, 0xFF336699 becomes "#336699", which
        // parseColor reads as opaque. A negative int works the same way because of the mask.
        String showColor = "#" + String.format("%06X", (0xFFFFFF & payChannel.getColor()));
        final int icon_color = Color.parseColor(showColor);

        if (channelId == 123) {// 支付方式选择为支付宝

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        PayStyle = 123;

                        // Rate is static, so this channel's rate becomes the divisor for later
                        // price, checkout and purchase logging. getData then recomputes the shown
                        // price from it.
                        Rate = finalDorvodexChannel.getRate();
                        mChooseIcon.setText(finalDorvodexChannel.getIcon());
                        mChooseIcon.setTextColor(icon_color);
                        mChoosePayStyleName.setText(finalDorvodexChannel.getName());

                        mRMB.setText(R.string.RMB);
                        mRMB.setVisibility(View.VISIBLE);
                        getData(Rate, PayStyle);
                    }
                });
            }

        } else if (channelId == 124) { //支付方式选择为微信

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        PayStyle = 124;

                        Rate = finalDorvodexChannel.getRate();
                        mChooseIcon.setText(finalDorvodexChannel.getIcon());
                        mChooseIcon.setTextColor(icon_color);
                        mChoosePayStyleName.setText(finalDorvodexChannel.getName());

                        // Alipay and WeChat show the RMB label; PayPal and Stripe below show the
                        // US label.
                        mRMB.setText(R.string.RMB);
                        mRMB.setVisibility(View.VISIBLE);
                        getData(Rate, PayStyle);
                    }
                });
            }
        } else if (channelId == 107) { //支付方式选择为paypal

            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        PayStyle = 107;

                        Rate = finalDorvodexChannel.getRate();
                        mChooseIcon.setText(finalDorvodexChannel.getIcon());
                        mChooseIcon.setTextColor(icon_color);
                        mChoosePayStyleName.setText(finalDorvodexChannel.getName());

                        mRMB.setText(R.string.US);
                        mRMB.setVisibility(View.VISIBLE);

                        //设置价格
                        getData(Rate, PayStyle);
                    }
                });
            }

        }else if(channelId ==0) { // NB

            // Unlike the other branches, this one needs the fragment attached and calls
            // getActivity without a null check.
            if (!isAdded()){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() { //自由数币支付

                    PayStyle = 0;
                    mChooseIcon.setText(getActivity().getResources().getString(R.string.freettf));
                    mChooseIcon.setTextColor(getActivity().getResources().getColor(R.color.blue_item_pressed));

                    mChoosePayStyleName.setText(getActivity().getResources().getString(R.string.Payment_channel_NB));

                    // NB hides both the currency label and the struck-through original price. The
                    // price text is the item value formatted with the NB string, with no rate
                    // division, and getData is not called.
                    mRMB.setVisibility(View.GONE);
                    mNoNeedPrice.setVisibility(View.GONE);

                    String format = String.format(getActivity().getString(R.string.Payment_text_nb_pay), dorvodexServiceItem.getValue());
                    mRMBPrice.setText(format);
                }
            });


        } else if (channelId == 128) {

        } else if(channelId ==131) { // stripe

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        PayStyle = 131;

                        Rate = finalDorvodexChannel.getRate();
                        mChooseIcon.setText(finalDorvodexChannel.getIcon());
                        mChooseIcon.setTextColor(icon_color);
                        mChoosePayStyleName.setText(finalDorvodexChannel.getName());

                        mRMB.setText(R.string.US);
                        mRMB.setVisibility(View.VISIBLE);

                        //设置价格
                        getData(Rate, PayStyle);
                    }
                });

            }

        }
    }

    /**
     * Fills in the price labels. position 0 and 1 show only the price; any other position also
     * shows an original price of price + province. Paystyles other than 123, 124, 107 and 131
     * leave the labels unchanged.
     */
    private void getData(int rate, int paystyle) {

        if (dorvodexServiceItem!=null){

            int position = dorvodexServiceItem.getPosition();
            // The cast to double keeps the fraction: a value of 305 with rate 10 gives 30.5, not
            // 30.
            double price = ((double) dorvodexServiceItem.getValue() / rate);

            if (position == 0 || position == 1) {

                mNoNeedPrice.setVisibility(View.GONE);

                if (paystyle == 123 || paystyle == 124) {

                    mRMB.setText(R.string.RMB);
                    mRMBPrice.setText(String.format(getActivity().getResources().getString(R.string.RMBDouble), price));

                } else if (paystyle == 107||paystyle == 131) {

                    mRMB.setText(R.string.US);
                    mRMBPrice.setText(String.format(getActivity().getResources().getString(R.string.RMBDouble), price));

                }

            } else {

                mNoNeedPrice.setVisibility(View.VISIBLE);

                //显示原价：price + province
                double originPrice = price + dorvodexServiceItem.getProvince();
                if (paystyle == 123 || paystyle == 124) {

                    mRMB.setText(R.string.RMB);
                    mRMBPrice.setText(String.format(getActivity().getResources().getString(R.string.RMBDouble), price));

                    String format = String.format(getActivity().getResources().getString(R.string.Payment_text_nb_price), originPrice);
                    mNoNeedPrice.setText(format);

                } else if(paystyle == 107||paystyle == 131) {

                    mRMB.setText(R.string.US);
                    // The US price is rounded half-up to two places and printed with
                    // String.valueOf, not a format string, so 29.999 shows as "30.0" and trailing
                    // zeros are dropped.
                    BigDecimal bigDecimal = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP);
                    String s = String.valueOf(bigDecimal.doubleValue());
                    mRMBPrice.setText(s);

                    String format = String.format(getActivity().getResources().getString(R.string.USDouble), originPrice);
                    mNoNeedPrice.setText(format);

                }
            }
        }
    }

    @Override
    public void onRespPaySucceed(String result) {

        if (!isAdded()){
            return;
        }

        mPresenter.updateAccount();

        if (mOrderNum != null) {
            mPresenter.payResultConfirm(mOrderNum);
            mOrderNum = null;
        }

        String payModeName="Alipay";

        // Elapsed time is measured from the static BuyFragment.startTime, so it depends on that
        // value having been set before this dialog opened.
        long spent = System.currentTimeMillis() - BuyFragment.startTime;
        String itemName;
        if (dorvodexServiceItem.isItemType()){

            // Permanent items report their flow in GB: 5368709120 / 1024 / 1024 / 1024 gives
            // "5.0". Other items report the raw flow number.
            itemName = String.valueOf(dorvodexServiceItem.getFlow()/1024.0/1024.0/1024.0);

        } else {

            itemName = String.valueOf(dorvodexServiceItem.getFlow());

        }

        // The Answers call is not wrapped, so an exception there stops the two calls below; the
        // Firebase and Facebook calls are each wrapped and swallow their own failures.
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemId(String.valueOf(dorvodexServiceItem.getServiceId()))
                .putItemName(itemName)
                .putItemType(dorvodexServiceItem.isItemType() ? "permanent" : "monthly")
                .putItemPrice(BigDecimal.valueOf(dorvodexServiceItem.getValue() / Rate))
                .putCurrency(Currency.getInstance("CNY"))
                .putCustomAttribute("channel", payModeName)
                .putCustomAttribute("time", spent)
        );

        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, dorvodexServiceItem.getValue() / Rate);
        try {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("ecommerce_purchase", bundle);
        } catch(Exception e) {
            // noop
        }
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logPurchase(BigDecimal.valueOf(dorvodexServiceItem.getValue() / Rate), Currency.getInstance("CNY"));
        } catch(Exception e) {
            //Do nothing
        }

    }

    @Override
    public void onRespPayFailed(String result) {
        if (!isAdded()){
            return;
        }

        // Only the exact strings "cancel" and "fail" are handled, in any case; any other result
        // does nothing. An empty message makes showFailDialog use its default text.
        if (result.equalsIgnoreCase("cancel")){
            Toast.makeText(getActivity(), getString(R.string.Payment_toast_transaction_cancelled), Toast.LENGTH_SHORT).show();
            showPayCancelDialog(); //支付宝或者微信取消支付弹框
        }else if (result.equalsIgnoreCase("fail")){
            showFailDialog("");
        }

    }

    @Override
    public void cancel(PayType payType) {
        if (!isAdded()){
            return;
        }
        showPayCancelDialog(); //支付宝或者微信取消支付弹框

    }

    @Override
    public void complete(PayType payType, String... params) {
        if (!isAdded()){
            return;
        }
        mPresenter.updateAccount();

        if (mOrderNum != null) {
            mPresenter.payResultConfirm(mOrderNum);
            mOrderNum = null;
        }

        String payModeName="Unknown";
        switch (payType) {

            case WECHAT:
                payModeName = "WeChat";
                break;

            case PAYPRL:
                payModeName = "Paypal";
                break;
        }

        long spent = System.currentTimeMillis() - BuyFragment.startTime;
        String itemName;
        if (dorvodexServiceItem.isItemType()){

            itemName = String.valueOf(dorvodexServiceItem.getFlow()/1024.0/1024.0/1024.0);

        } else {

            itemName = String.valueOf(dorvodexServiceItem.getFlow());

        }

        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemId(String.valueOf(dorvodexServiceItem.getServiceId()))
                .putItemName(itemName)
                .putItemType(dorvodexServiceItem.isItemType() ? "permanent" : "monthly")
                .putItemPrice(BigDecimal.valueOf(dorvodexServiceItem.getValue() / Rate))
                .putCurrency(Currency.getInstance("CNY"))
                .putCustomAttribute("channel", payModeName)
                .putCustomAttribute("time", spent)
        );

        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, dorvodexServiceItem.getValue() / Rate);
        try {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("ecommerce_purchase", bundle);
        } catch(Exception e) {
            // noop
        }
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logPurchase(BigDecimal.valueOf(dorvodexServiceItem.getValue() / Rate), Currency.getInstance("CNY"));
        } catch(Exception e) {
            //Do nothing
        }

    }
    @Override
    public void fail(PayType pay, String errmsg) {
        if (!isAdded()){
            return;
        }
        // WeChat failures show the SDK's message, PayPal failures show the default text, and other
        // pay types show nothing.
        switch (pay) {
            case WECHAT://fail
                showFailDialog(errmsg);
                break;
            case PAYPRL:
                showFailDialog("");
                break;
        }
    }

    private void showFailDialog(String msg) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.custom_message_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = dialog.findViewById(R.id.title);
        TextView contentMessage = dialog.findViewById(R.id.content);
        TextView leftButton = dialog.findViewById(R.id.left_btn);
        TextView rightButton = dialog.findViewById(R.id.right_btn);

        // A null or empty message falls back to the payment_fail string. There is only an OK
        // button.
        if (msg != null && !"".equals(msg)) {
            contentMessage.setText(msg);
        } else {
            contentMessage.setText(getString(R.string.payment_fail));
        }

        title.setVisibility(View.VISIBLE);
        title.setText(R.string.pay_fail);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.common_text_OK));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onConfirming(PayType payType, String result) {
        //Do nothing
    }

    @Override
    public void noSupport(PayType payType, String context) {
        showFailDialog(context);
    }

    @Override
    public void setPaymentInfo(int cid, @NonNull DorvodexPaymentInfo paymentInfo) {
        if (!isAdded()){
            return;
        }
        dismissProgress();

        mOrderNum = paymentInfo.getBillId();
        if (cid == 0) {

            // NB completes inside the app. Permanent items report the total flow; other items
            // report the added flow with the end date, which goes into paymentOkDialog's dataQuota
            // parameter.
            double limitFlow = paymentInfo.getDateFlow();

            double foreverFlow = paymentInfo.getFlow();

            String endDate = paymentInfo.getEndDate();
            if (dorvodexServiceItem.isItemType()) {
                paymentOkDialog(foreverFlow, "", dorvodexServiceItem.isItemType());
            } else {
                paymentOkDialog(limitFlow, endDate, dorvodexServiceItem.isItemType());
            }

        } else if (cid == 124) {

            // The API is created without an app id and then registered. The id from the server
            // overwrites the static Constant.WECHAT_APP_PAY_ID, so a later order that has no id
            // reuses the last one.
            IWXAPI mWxApi = WXAPIFactory.createWXAPI(getActivity(), null);
            String appId = paymentInfo.getAppId();
            if (!TextUtils.isEmpty(appId)) {
                Constant.WECHAT_APP_PAY_ID = appId;
            }
            mWxApi.registerApp(Constant.WECHAT_APP_PAY_ID);

            if (mWxPayReq == null) {
                mWxPayReq = new PayReq();
            }

            try {
                // Copies the order fields from the callback JSON into the request; optString gives
                // "" for missing keys. A parse error is only printed, so no request is sent and
                // the progress dialog is already gone.
                JSONObject jsonObject = new JSONObject(paymentInfo.getCallback());

                mWxPayReq.appId = jsonObject.optString("appid");
                mWxPayReq.partnerId = jsonObject.optString("partnerid");
                mWxPayReq.prepayId = jsonObject.optString("prepayid");
                mWxPayReq.packageValue = jsonObject.optString("package");
                mWxPayReq.nonceStr = jsonObject.optString("noncestr");
                mWxPayReq.timeStamp = jsonObject.optString("timestamp");
                mWxPayReq.sign = jsonObject.optString("sign");

                // The listener is set before sendReq, so the WeChat result reaches complete, fail
                // or cancel on this instance.
                WechatPayApi.getInstance(getActivity()).setPayCallBackListener(this);

                mWxApi.sendReq(mWxPayReq);
            } catch (Exception e){
                e.printStackTrace();
            }

        } else if (cid == 123) {

            try {
               // The raw callback string is handed to the Alipay wrapper, which reports back
               // through onRespPaySucceed or onRespPayFailed. Exceptions are swallowed.
               String callback = paymentInfo.getCallback();

                AliPayResult payer = new AliPayResult(getActivity());
                payer.setOnRespListener(this);
                payer.pay(callback);

            } catch (Exception e){
                //Do nothing
            }

        } else if (cid == 107) {

            // Fee is value / Rate rounded half-up to two places and passed as a string. For
            // example, 300 / 7 = 42.857… gives "42.86".
            double priceValue = ((double) dorvodexServiceItem.getValue() / Rate);
            BigDecimal bg = new BigDecimal(priceValue);
            priceValue = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            Intent intent = new Intent(getActivity(), PaypalController.class);

            // The listener is static on PaypalController and set before the activity starts, so
            // the PayPal result comes back to this instance.
            PaypalController.setPayCallBackListener(this);

            intent.putExtra("paypalListItem", paymentInfo);
            intent.putExtra("fees", priceValue + "");

            // An empty server message is replaced. Permanent items get the formatted quota with
            // unit; other items get the raw flow field followed by the GB and quota strings.
            if (paymentInfo.getMessage().equalsIgnoreCase("")) {
                if (dorvodexServiceItem.isItemType()) {
                    paymentInfo.setMessage(quantityDataQuota + " " + getString(R.string.quota));

                } else {
                    paymentInfo.setMessage(flow + " " + getString(R.string.gb) + " " + getString(R.string.quota));
                }
            }

            intent.putExtra("quota", quantityDataQuota);
            intent.putExtra("description", paymentInfo.getMessage());

            startActivity(intent);

        } else if(cid == 128){
            // NoOp
        } else if(cid==131){
            try {
                JSONObject jsonObject = new JSONObject(paymentInfo.getCallback());

                // Stripe's publishable key goes to the card form as an argument. The form is given
                // this instance through getStripePayToken, and getToken receives the card token it
                // produces.
                String api_key = jsonObject.optString("publish_key");

                Bundle mBundle = new Bundle();
                mBundle.putString("publish_key", api_key);
                PayCreditCard inputCreditCardInfo = new PayCreditCard();
                inputCreditCardInfo.getStripePayToken(this);
                inputCreditCardInfo.setArguments(mBundle);
                FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();

                // Added with state loss allowed, matching how the channel chooser is added.
                fragmentTransaction.add(inputCreditCardInfo, "CreditCard_DialogFragment");
                fragmentTransaction.commitAllowingStateLoss();

            } catch (JSONException e) {
                //Do nothing
            }
        }
    }

    @Override
    public void setChannelList(@NonNull List<DorvodexChannel> styleList) {
        if (!isAdded()){
            return;
        }
        // checkNotNull throws on a null list. A non-null list moves straight on to choosing the
        // default channel.
        channelList = Preconditions.checkNotNull(styleList, "channelList is null");

        readDefaultStyle();
    }

    @Override
    public void setAccountInfo(@NonNull DorvodexAccount accountInfo) {

        if (!isAdded()){
            return;
        }
        mAccountInfo = Preconditions.checkNotNull(accountInfo, "DorvodexAccount is null");

    }

    @Override
    public void onError(@NonNull String message) {
        if (!isAdded()){
            return;
        }

        // The error tip replaces the spinner only if the channels are still loading; once the
        // content is visible it stays, and only the toast reports the error.
        if (mProgressLoad.getVisibility() == View.VISIBLE) {
            mProgressLoad.setVisibility(View.GONE);
            mErrorTip.setVisibility(View.VISIBLE);
        }

        dismissProgress();
        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRidNotMatch() {
        if (!isAdded()){
            return;
        }

        dismissProgress();
        ShowPointDialog(getString(R.string.common_msg_device_removed_from_account));

        // The host must be a BuyActivity for this cast. Its shared preferences are reset before
        // LoginActivity starts with the task cleared, then this dialog and the activity are
        // closed.
        final BuyActivity appCompatActivity = (BuyActivity) getActivity();
        appCompatActivity.resetSharePreFile();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("deviceRemoved", "yes");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.dismiss();
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
    }

    @Override
    public void showPayDetailDialog(@NonNull DialogInfo dialogInfo) {
        if (!isAdded()){
            return;
        }

        // Delegates display to the host, which again must be a BuyActivity.
        BuyActivity buyActivity = (BuyActivity) getActivity();
        buyActivity.showInterfaceDialog(dialogInfo);
    }

    @Override
    public void payResultConfirmSuccess(DialogInfo dialogInfo) {
        if (!isAdded()){
            return;
        }

        // Built as not cancelable, so only its buttons can close it.
        final Dialog dialog = showSuccessDialog(dialogInfo);
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Builds a dialog from server data. The first button pair labels the right button and the
     * second the left; any further pairs are skipped. Pair.first is the label and Pair.second a
     * link. With fewer than two pairs, the unused button keeps its layout text and gets no
     * listener.
     */
    private Dialog showSuccessDialog(DialogInfo dialogInfo){

        final Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        mDialog.setContentView(R.layout.custom_message_dialog);
        mDialog.setCancelable(false);

        TextView title_lay = mDialog.findViewById(R.id.title);
        TextView contentMessage_lay = mDialog.findViewById(R.id.content);
        TextView leftButton_lay = mDialog.findViewById(R.id.left_btn);
        TextView rightButton_lay = mDialog.findViewById(R.id.right_btn);

        String title = dialogInfo.getTitle();
        String desc = dialogInfo.getDescription();

        title_lay.setText(title);
        contentMessage_lay.setText(desc);

        for (int i = 0; i < dialogInfo.getButtonList().size(); i++) {

            Pair<String, String> pairString = dialogInfo.getButtonList().get(i);

            if (i >= 2){
                break;
            }

            if (i == 0){

                rightButton_lay.setText(pairString.first);
                final String right_url = pairString.second;

                rightButton_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isAdded()) {

                            // An empty link only closes the dialog. Otherwise a VIEW intent opens
                            // it, and the dialog stays open when no app can handle it.
                            if ("".equalsIgnoreCase(right_url)){

                                mDialog.dismiss();

                            } else {

                                Intent kip_in = new Intent(Intent.ACTION_VIEW, Uri.parse(right_url));
                                // resolveActivity returns null when no app handles the link, which
                                // keeps startActivity from throwing ActivityNotFoundException.
                                if (kip_in.resolveActivity(FacebookSdk.getApplicationContext().getPackageManager()) != null) {
                                    startActivity(kip_in);
                                    mDialog.dismiss();
                                }
                            }
                        }
                    }
                });

            } else if (i ==1) {

                leftButton_lay.setText(pairString.first);
                final String left_url = pairString.second;

                leftButton_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isAdded()) {

                            if ("".equalsIgnoreCase(left_url)){

                                mDialog.dismiss();

                            } else {

                                Intent kip_in = new Intent(Intent.ACTION_VIEW, Uri.parse(left_url));
                                if (kip_in.resolveActivity(FacebookSdk.getApplicationContext().getPackageManager()) != null) {
                                    startActivity(kip_in);
                                    mDialog.dismiss();
                                }
                            }
                        }
                    }
                });

            }

        }

        return mDialog;
    }

    @Override
    public void creditCardPaySuccess() {
        if (!isAdded()){
            return;
        }
        dismissProgress();
        mPresenter.updateAccount();
        if (mOrderNum!= null) {
            mPresenter.payResultConfirm(mOrderNum);
            mOrderNum = null;
        }

        // Formats as "0 (success)".
        Answers.getInstance().logCustom(new CustomEvent("StripeCreditCard API")
                .putCustomAttribute("result", String.format("%s (%s)", 0, "success")));

        String payModeName = "Stripe Credit Card";

        long spent = System.currentTimeMillis() - BuyFragment.startTime;
        String itemName;
        if (dorvodexServiceItem.isItemType()){

            itemName = String.valueOf(dorvodexServiceItem.getFlow()/1024.0/1024.0/1024.0);

        } else {

            itemName = String.valueOf(dorvodexServiceItem.getFlow());

        }

        // Logged in CNY with value / Rate, like the other success paths.
        Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putItemId(String.valueOf(dorvodexServiceItem.getServiceId()))
                        .putItemName(itemName)
                        .putItemType(dorvodexServiceItem.isItemType() ? "permanent" : "monthly")
                        .putItemPrice(BigDecimal.valueOf(dorvodexServiceItem.getValue() / Rate))
                        .putCurrency(Currency.getInstance("CNY"))
                        .putCustomAttribute("channel", payModeName)
                        .putCustomAttribute("time", spent)
        );

        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, dorvodexServiceItem.getValue() / Rate);
        try {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("ecommerce_purchase", bundle);
        } catch(Exception e) {
            // noop
        }
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logPurchase(BigDecimal.valueOf(dorvodexServiceItem.getValue() / Rate), Currency.getInstance("CNY"));
        } catch(Exception e) {
            //Do nothing
        }
    }

    /**
     * Single-button error dialog with the common error title; any exception while building it is
     * swallowed. Unlike the other dialogs here, it does not turn off dismissal on outside touch.
     */
    public void ShowPointDialog(String message) {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setContentView(R.layout.custom_message_dialog);
            TextView title = dialog.findViewById(R.id.title);
            TextView contentMessage = dialog.findViewById(R.id.content);
            TextView leftButton = dialog.findViewById(R.id.left_btn);
            TextView rightButton = dialog.findViewById(R.id.right_btn);
            title.setText(getString(R.string.common_text_ERROR));
            contentMessage.setText(message);
            leftButton.setVisibility(View.GONE);
            rightButton.setText(getString(R.string.common_text_OK));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }

    //弹框提示充值成功
    private void paySuccessDialog(String msg) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.custom_message_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = dialog.findViewById(R.id.title);
        TextView contentMessage = dialog.findViewById(R.id.content);
        TextView leftButton = dialog.findViewById(R.id.left_btn);
        TextView rightButton = dialog.findViewById(R.id.right_btn);

        contentMessage.setText(msg);
        title.setText(getString(R.string.pay_success));
        title.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.common_text_OK));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                closeDetailFragment();
            }
        });
        dialog.show();
    }

    //设置默认支付方式，渠道列表中找不到时优先使用支付宝，否则使用第一个渠道
    private void setDefaultStyle(int defaultStyle){

        if (!isAdded()){
            return;
        }

        if (channelList != null && channelList.size() > 0) {
            mProgressLoad.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);

            for (int counting = 0; counting < channelList.size(); counting++) {

                DorvodexChannel dorvodexChannel = channelList.get(counting);
                int channelId = dorvodexChannel.getChannelId();
                // The first matching id wins, so a duplicate id later in the list is never used.
                if (defaultStyle == channelId) {

                    settingPayStyle(dorvodexChannel);
                    return;
                }

            }
            // 没有匹配的渠道时，查找列表中是否有支付宝
            boolean hasAliPay = false;
            for (int counting=0;counting < channelList.size();counting++){

                DorvodexChannel dorvodexChannel = channelList.get(counting);
                if (dorvodexChannel != null && dorvodexChannel.getChannelId() == 123){

                    hasAliPay = true;
                    break;
                }
            }

            if (hasAliPay) {
                setAliPay();
                return;
            }

            // A null first entry also falls back to setAliPay.
            DorvodexChannel channel = channelList.get(0);
            if (channel != null) {
                settingPayStyle(channel);
            }else{

                setAliPay();
            }
        }else{
            mProgressLoad.setVisibility(View.GONE);
            mErrorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fixed Alipay channel, id 123 with rate 10, and applies it through settingPayStyle
     * as if the user had chosen it. Its color goes through the same 24-bit mask there.
     */
    private void setAliPay(){

        if (!isAdded()){
            return;
        }

        DorvodexLogger.debugAndSave("set default is AliPay ");
        DorvodexChannel channel = new DorvodexChannel();
        channel.setRate(10);
        channel.setIcon(String.valueOf(8));
        channel.setName(getResources().getString(R.string.Payment_channel_AliPay));
        channel.setColor(43758);
        channel.setChannelId(123);

        settingPayStyle(channel);
    }

    @Override
    public void setPresenter(@NonNull PayContract.Presenter presenter) {
        // This is the only place mPresenter is assigned; checkNotNull throws on null.
        mPresenter = Preconditions.checkNotNull(presenter, "PayContract.Presenter is null");
    }


    /**
     * flow is in bytes and shown in GB: 1073741824 shows as 1.0. OK refreshes the account and the
     * channel list, then closes the payment dialog. Any exception while the dialog is built is
     * swallowed.
     */
    private void paymentOkDialog(double flow, String dataQuota, boolean ItemsType) {
        try {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        dialog.setContentView(R.layout.custom_message_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = dialog.findViewById(R.id.title);
        TextView contentMessage = dialog.findViewById(R.id.content);
        TextView leftButton = dialog.findViewById(R.id.left_btn);
        TextView rightButton = dialog.findViewById(R.id.right_btn);

        title.setText(getString(R.string.Payment_dialog_title_success));
            double flowGB = flow / 1024.0 / 1024.0 / 1024.0;
            if (ItemsType) {

            contentMessage.setText(String.format("" + getString(R.string.Payment_dialog_forever_flow), flowGB));

        } else {

            // For non-permanent items, dataQuota holds the end date from setPaymentInfo and is
            // shown on a second line.
            contentMessage.setText(String.format("" + getString(R.string.Payment_dialog_add_flow), flowGB) + "\n" + String.format("" + getString(R.string.Payment_dialog_add_date), dataQuota));
        }

        leftButton.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.common_text_OK));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                mPresenter.updateAccount();
                mPresenter.getChannelList();
                closeDetailFragment();
            }
        });
        dialog.show();
        } catch (Exception e) {}

    }

    private boolean scannerWeChat(){

        boolean flag = false;

        PackageManager pM = getActivity().getPackageManager();
        synchronized (PayDetail.class) {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, which leaves flag false.
                pM.getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
                flag = true;
            } catch (PackageManager.NameNotFoundException e) {
                flag = false;
            }
        }

        return flag;

    }

    @Override
    public void getToken(String Token) {
        showProgress();
        if (this.mPresenter != null){
            this.mPresenter.stripeCreditCardPay(this.mOrderNum, Token);
        }
    }
}
