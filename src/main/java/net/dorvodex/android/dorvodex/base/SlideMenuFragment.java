/*
 * Builds the side drawer menu, shows the signed-in phone number and device id, and opens the
 * screen chosen from it. Account data arrives three ways: the presenter calls setShowData after
 * onResume calls start(), a receiver rewrites the name on login or logout broadcasts, and an event
 * subscriber recolors the top bar when the connection changes. Each navigation click closes the
 * drawer first, then starts the target activity 200 ms later unless that activity is already on
 * top. setPresenter must be called before onResume, which uses the presenter without a null check.
 */
package net.dorvodex.android.dorvodex.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import net.dorvodex.android.dorvodex.accountmanager.AccountManagerActivity;
import net.dorvodex.android.dorvodex.applist.AppListActivity;
import net.dorvodex.android.dorvodex.base.domain.model.MessageEvent;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.purchase.BuyActivity;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.settings.SettingsActivity;
import net.dorvodex.android.dorvodex.tasks.TaskDetailActivity;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlideMenuFragment extends BaseFragment implements View.OnClickListener, SlideMenuContract.View {
    private BaseActivity mActivity;
    private ViewGroup mTopView;
    private LinearLayout mBoostedAppContainer, mBuyFlowContainer, mTaskContainer, mPromoteContainer, mSettingContainer, mClientServiceContainer;
    private LinearLayout mTopBar;
    private TextView mUserNameText;
    private TextView mUserDeviceId;
    private TextView mTvTaskRedDot;
    private UpdateUserNameReceiver mReceiverUserNameUpdate;

    private SlideMenuContract.Presenter mPresenter;
    /**
     * Stays null until setShowData runs; onClick reads it to choose between the account screen and
     * the login screen.
     */
    private String mAccountName = null;
    /**
     * Sent as the customer-service user id; it is still null if setShowData has not run yet.
     */
    private String mGearId = null;

    /**
     * Takes no arguments and returns a new fragment on each call.
     */
    public static SlideMenuFragment getInstance() {
        return new SlideMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_drawer, container, false);
        // The host must be a BaseActivity, or this cast throws; the drawer-closing and top-check
        // calls in onClick depend on it.
        mActivity = (BaseActivity) getActivity();
        initUI(view);
        return view;
    }


    public void initUI(View view) {

        // The icon TextViews draw their glyphs with this asset font, so all six share one Typeface
        // loaded each time the view is built.
        Typeface customFont = Typeface.createFromAsset(mActivity.getAssets(), "Dorvodex-Android.ttf");
        TextView mUseNameIcon = (TextView) view.findViewById(R.id.user_name_icon);
        TextView mBoostIcon = (TextView) view.findViewById(R.id.boosted_app_icon);
        TextView mBuyIcon = (TextView) view.findViewById(R.id.buy_qouta_icon);
        TextView mTaskIcon = (TextView) view.findViewById(R.id.task_icon);
        TextView mServiceIcon = (TextView) view.findViewById(R.id.client_service_icon);
        // The whole header is a click target that leads to the account or login screen.
        mTopView = (ViewGroup) view.findViewById(R.id.top_menu);
        mTopView.setOnClickListener(this);

        TextView mSettingIcon = (TextView) view.findViewById(R.id.setting_icon);
        mUseNameIcon.setTypeface(customFont);
        mBoostIcon.setTypeface(customFont);
        mBuyIcon.setTypeface(customFont);
        mTaskIcon.setTypeface(customFont);
        mSettingIcon.setTypeface(customFont);
        mServiceIcon.setTypeface(customFont);

        mUserNameText = (TextView) view.findViewById(R.id.user_phone);
        mUserDeviceId = (TextView) view.findViewById(R.id.tv_device_id);

        mBoostedAppContainer = (LinearLayout) view.findViewById(R.id.boost_app_linear);
        mBoostedAppContainer.setOnClickListener(this);

        mBuyFlowContainer = (LinearLayout) view.findViewById(R.id.buy_qouta_linear);
        mBuyFlowContainer.setOnClickListener(this);

        mTaskContainer = (LinearLayout) view.findViewById(R.id.task_linear);
        mTaskContainer.setOnClickListener(this);

        mPromoteContainer = (LinearLayout) view.findViewById(R.id.promote_linear);
        mPromoteContainer.setOnClickListener(this);

        mSettingContainer = (LinearLayout) view.findViewById(R.id.setting_linear);
        mSettingContainer.setOnClickListener(this);

        mClientServiceContainer = (LinearLayout) view.findViewById(R.id.client_service_ll);
        mClientServiceContainer.setOnClickListener(this);


        mTopBar = (LinearLayout) view.findViewById(R.id.top_vpn_state);
        mTvTaskRedDot = (TextView) view.findViewById(R.id.task_red_dot);


        // One receiver instance is registered twice, with the activity and with the local
        // broadcast manager, so onDestroyView must undo both.
        mReceiverUserNameUpdate = new UpdateUserNameReceiver();
        mActivity.registerReceiver(mReceiverUserNameUpdate, new IntentFilter(Constant.BROADCAST_FOR_SIDE_MENU));
        // If the view is rebuilt after setShowData has run, the cached name is shown right away
        // instead of waiting for the presenter.
        if(mAccountName != null){
            mUserNameText.setText(mAccountName);
        }
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiverUserNameUpdate,
                new IntentFilter("cc.calmenix.action.connection.update.inidicator"));
    }

    /**
     * Acts only on intents whose action matches Constant.BROADCAST_FOR_SIDE_MENU, ignoring case;
     * intents with any other action leave the label unchanged.
     */
    class UpdateUserNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.BROADCAST_FOR_SIDE_MENU.equalsIgnoreCase(intent.getAction())) {
                // Every side-menu broadcast is expected to carry an "action" extra: "logout", in
                // any case, resets the label to the login prompt, and any other value shows the
                // "phone" extra.
                if (intent.getStringExtra("action").equalsIgnoreCase("logout")) {
                    mUserNameText.setText(mActivity.getString(R.string.SlideMenu_item_register_login));
                } else {
                    String phone = intent.getStringExtra("phone");
                    mUserNameText.setText(phone);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        /**
         * 刷新一次域名
         */
        mPresenter.fakeDnsResolve(mActivity);

        // The red dot is hidden only when the shared flag is false; when the flag is true its
        // visibility is left as it is.
        if (!Constant.TASK_RED_DOT_IS_SHOW) {
            Constant.TASK_RED_DOT_IS_SHOW = false;
            mTvTaskRedDot.setVisibility(View.GONE);
        }

        // Loads the account info asynchronously; the result comes back through setShowData.
        mPresenter.start();
        // Sets the bar color from the current VPN state: green only for CONNECTED and light red
        // for any other state; later changes come through onMessageEvent.
        VpnState vpnState = Connector.getInstance(getActivity()).vpnState();
        if (vpnState == VpnState.CONNECTED) {
            if (mTopBar != null) {
                mTopBar.setBackgroundColor(mActivity.getResources().getColor(R.color.header_green_bar_color));
            }
        } else {
            if (mTopBar != null) {
                mTopBar.setBackgroundColor(mActivity.getResources().getColor(R.color.header_light_red));
            }
        }

    }


    @Override
    public void onClick(View view) {
        // Navigation branches share one pattern: close the drawer, skip if the target is already
        // on top (so no duplicate is stacked), then post the start to a Handler on this thread for
        // 200 ms later; isAdded() drops it if the fragment was detached in the meantime.
        if (view == mBoostedAppContainer) {
            mActivity.operationDrawerMenu();
            if (!mActivity.isExistTop(AppListActivity.class)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (isAdded()) {
                                                Intent intent = new Intent(mActivity, AppListActivity.class);
                                                startActivity(intent);
                                                mActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                                            }
                                        }
                                    }
                        , 200);
            }
        } else if (view == mBuyFlowContainer) {
            mActivity.operationDrawerMenu();
            if (!mActivity.isExistTop(BuyActivity.class)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (isAdded()) {
                                                Intent intent = new Intent(mActivity, BuyActivity.class);
                                                startActivity(intent);
                                                mActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                                            }
                                        }
                                    }
                        , 200);
            }
        } else if (view == mTaskContainer) {
            mActivity.operationDrawerMenu();
            if (!mActivity.isExistTop(TaskDetailActivity.class)) {
                // The dot and the shared flag are cleared before the launch, so onResume keeps the
                // dot hidden when the user comes back.
                mTvTaskRedDot.setVisibility(View.GONE);
                Constant.TASK_RED_DOT_IS_SHOW = false;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (isAdded()) {
                                                Intent intent = new Intent(mActivity, TaskDetailActivity.class);
                                                startActivity(intent);
                                                mActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                                            }
                                        }
                                    }
                        , 200);
            }
        } else if (view == mSettingContainer) {
            mActivity.operationDrawerMenu();
            if (!mActivity.isExistTop(SettingsActivity.class)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (isAdded()) {
                                                Intent intent = new Intent(mActivity, SettingsActivity.class);
                                                startActivity(intent);
                                                mActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                                            }
                                        }
                                    }
                        , 200);
            }
        } else if (view == mTopView) {
            mActivity.operationDrawerMenu();
            if (!mActivity.isExistTop(AccountManagerActivity.class)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (isAdded()) {
                                                // The login state is read when the delayed task
                                                // runs, not at click time: a non-null name opens the
                                                // account manager, and null opens login.
                                                if (mAccountName != null) {
                                                    Intent intent = new Intent(mActivity, AccountManagerActivity.class);
                                                    startActivity(intent);
                                                    mActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                                                } else {
                                                    Intent intent = new Intent(mActivity, LoginActivity.class);
                                                    startActivity(intent);
                                                    mActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                                                }
                                            }
                                        }
                                    }
                        , 200);
            }
        } else if (view == mClientServiceContainer) {
            // Unlike the other rows, this one has no on-top check; enterQiYu does its own network
            // and service checks.
            mActivity.operationDrawerMenu();
            enterQiYu("来自侧拉栏页面");
        } else if (view == mPromoteContainer) {
            // This row does not close the drawer. It opens the page in an external browser only if
            // some activity resolves the VIEW intent, and otherwise shows a toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://promoter.example/introduction.html"));
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Not_Browser), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void setPresenter(@NonNull SlideMenuContract.Presenter presenter) {
        // checkNotNull returns the argument or throws NullPointerException with this message.
        mPresenter = Preconditions.checkNotNull(presenter, "SlideMenuContract.Presenter is null");
    }

    @Override
    public void setShowData(@NonNull String phoneNum, @NonNull String gearId) {
        // Skipped while the fragment is detached, because getResources needs an attached context;
        // otherwise both values are cached for later clicks and support sessions. For example,
        // gearId "123" shows the device-id label text followed directly by "123".
        if (isAdded()) {
            mAccountName = phoneNum;
            mGearId = gearId;

            mUserNameText.setText(phoneNum);
            mUserDeviceId.setText(String.valueOf(getResources().getString(R.string.AccountManager_text_device_id) + gearId));
        }
    }


    /**
     * 进入七鱼，获取七鱼的服务，账号信息，并且进入整个将app的账号信息与七鱼进行绑定
     */
    public void enterQiYu(String pageTitle) {
        // Checks are made in order: not attached → nothing happens; no network → toast; service
        // unavailable → toast after the availability result is logged as an analytics event;
        // otherwise the user info is bound and the chat screen opens.
        if (isAdded()) {
            if (!DorvodexUtil.isNetworkConnected(FacebookSdk.getApplicationContext())) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.common_msg_network_shutdown), Toast.LENGTH_SHORT).show();
            } else {
                Answers.getInstance().logCustom(new CustomEvent("Support API").putCustomAttribute("API Result ", String.valueOf(Unicorn.isServiceAvailable())));
                if (!Unicorn.isServiceAvailable()) {
                    Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.qiyu_no_use), Toast.LENGTH_SHORT).show();
                } else {
                    String title = FacebookSdk.getApplicationContext().getResources().getString(R.string.Home_text_title);
                    // The caller's page title is passed as the source of the consultation.
                    ConsultSource source = new ConsultSource("  ", pageTitle, null);
                    YSFUserInfo userInfo = new YSFUserInfo();
                    userInfo.userId = mGearId;
                    // Built from the cached gear id and account name, so either may be null here
                    // if setShowData has not run.
                    userInfo.data = DorvodexUtil.userInfoData(mGearId, mAccountName).toString();
                    Unicorn.setUserInfo(userInfo);
                    Unicorn.openServiceActivity(FacebookSdk.getApplicationContext(),  /*上下文*/
                            title,  /*聊天窗口的标题*/
                            source  /*咨询的发起来源*/
                    );
                }

            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msg) {
        // The comparisons are case-sensitive; values other than "conn" and "disConn" leave the bar
        // color unchanged.
        if (msg.getShow().equals("conn")) {
            if (mTopBar != null) {
                mTopBar.setBackgroundColor(mActivity.getResources().getColor(R.color.header_green_bar_color));
            }
        } else if (msg.getShow().equals("disConn")) {
            if (mTopBar != null) {
                mTopBar.setBackgroundColor(mActivity.getResources().getColor(R.color.header_light_red));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Both registrations made in initUI are undone with the view, so a rebuilt view registers
        // a fresh receiver.
        if (mReceiverUserNameUpdate != null) {
            mActivity.unregisterReceiver(mReceiverUserNameUpdate);
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiverUserNameUpdate);
            mReceiverUserNameUpdate = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the activity only when the receiver is still set, which happens when
        // onDestroyView did not clear it.
        if (mReceiverUserNameUpdate != null) {
            mActivity.unregisterReceiver(mReceiverUserNameUpdate);
        }
        super.onDestroy();
    }
}
