/*
 * Runs the home screen of a VPN client: it shows the connection status, a connect button and the
 * data quota, and passes user actions to a HomeContract presenter, which answers through the View
 * methods. Connecting goes through connVPN, which gets the system VPN consent, or skips it when
 * consent is already granted, and then asks the presenter to connect. State changes come back
 * through the IVpnStateListener callbacks, which update the status text and the ProgressButton. On
 * each resume the presenter restarts, a pending static flag may start a connect, and query
 * parameters on the activity's intent data can connect, disconnect, report a source or open a URL.
 * The host must be a HomeActivity, the presenter must be set before resume, and the fragment
 * listens on EventBus from onStart until onDestroyView.
 */
package net.dorvodex.android.dorvodex.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gdata.util.common.base.Preconditions;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.message.common.UmLog;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.UpdateInfo;
import net.dorvodex.android.dorvodex.instagram.InstagramActivity;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.messagecenter.MessageCenterActivity;
import net.dorvodex.android.dorvodex.purchase.BuyActivity;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.ControllerService;
import net.dorvodex.android.dorvodex.service.IVpnStateListener;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.service.VpnStopReason;
import net.dorvodex.android.dorvodex.tasks.TaskDetailActivity;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.SharePreFile;
import net.dorvodex.android.dorvodex.util.ShowNotify;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view, the click listener for the home buttons, the ProgressButton
 * selection listener and the VPN state listener; most callbacks first check isAdded() so that a
 * late call does nothing once the fragment has left its activity.
 */
public class HomeFragment extends BaseFragment implements HomeContract.View, View.OnClickListener,ProgressButton.SelectionListener, IVpnStateListener {
    @BindView(R.id.home_toolbar) Toolbar mHomeToolbar;
    @BindView(R.id.msg_notify) TextView mMsgNotify;
    @BindView(R.id.notify_icon) TextView mNotifyIcon;
    @BindView(R.id.home_client_service) TextView mClientServiceLogo;
    @BindView(R.id.coins_textView) TextView mCoinsTextView;
    @BindView(R.id.data_textView) TextView mDataTextView;
    @BindView(R.id.status_textView) TextView mStatusTextView;
    @BindView(R.id.data_qouta_value) TextView mDataFlowValue;
    @BindView(R.id.left_layout) LinearLayout mLeftLayout;
    @BindView(R.id.np_coins_redDot) LinearLayout mLeftDot;
    @BindView(R.id.right_layout) LinearLayout mRightLayout;
    @BindView(R.id.data_quota_redDot) LinearLayout mRightDot;
    /**
     * Shows the VPN state and reports taps back through onConnectingSelected and
     * onDisconnectingSelected, because initUI registers this fragment as its selection listener.
     */
    @BindView(R.id.progress_button) ProgressButton mProgressButton;
    @BindView(R.id.app_booster) RelativeLayout mAppBooster;
    @BindView(R.id.flow_message) TextView mFlowMessage;
    /**
     * Request code shared by startActivityForResult in connVPN and the check in onActivityResult;
     * the direct call made when consent already exists uses it too.
     */
    public  final static int VPN_REQUEST_CODE = 256;
    /**
     * Kept so that onDestroyView can release the ButterKnife view bindings.
     */
    Unbinder unbinder;

    /**
     * Must be set through setPresenter before onResume, which calls start() without a null check;
     * onDestroy calls stop().
     */
    private HomeContract.Presenter mPresenter;
    /**
     * Singleton connector, asked for the current vpnState before deep-link and device-removal code
     * decides whether to connect or disconnect.
     */
    private  Connector mConnector;
    /**
     * Posts, and in onDestroy cancels, the single flow-quota notification that uses id 258.
     */
    private NotificationManager mNotificationManager;
    /**
     * Set by a cast in initUI, so a host that is not a HomeActivity fails there with a
     * ClassCastException; initToolbar and several callbacks depend on it.
     */
    private HomeActivity mHomeActivity;

    public static HomeFragment getInstance(){
        return  new HomeFragment();
    }

    /**
     * Order matters here: the views are bound first because initUI uses them, and initUI sets
     * mHomeActivity before initToolbar reads it; parseIntent may open the customer-service screen
     * straight away.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        unbinder = ButterKnife.bind(this,view);
        mConnector = Connector.getInstance(getActivity());
        initUI();
        parseIntent();
        initToolbar();
        return view;
    }


    /**
     * Makes the bound toolbar the host's action bar and shows the navigation button; it is skipped
     * when the fragment is not attached.
     */
    private void initToolbar() {
        if(isAdded()) {
            mHomeActivity.setSupportActionBar(mHomeToolbar);
            ActionBar actionBar = mHomeActivity.getSupportActionBar();
            if(actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // Links the toolbar's navigation button to the host's drawer; syncState sets the icon
            // to the drawer's current open or closed state, and adding the toggle as a drawer
            // listener keeps the icon in step afterwards.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    mHomeActivity,
                    mHomeActivity.getDrawerLayout(),
                    mHomeToolbar,
                    0,
                    0);
            toggle.syncState();
            mHomeActivity.getDrawerLayout().addDrawerListener(toggle);
        }
    }

    /**
     * Handles a deep link on the activity's intent data by reading the query parameters action,
     * from and jump; each non-empty one is URL-decoded as UTF-8 and acted on by itself, so a link
     * with action=connect&jump=X both connects and opens X.
     */
    private void getHtml(){
        Uri uri = getActivity().getIntent().getData();
        if(uri !=null){
            getActivity().getIntent().setData(null); // a link is handled once, not on every resume
            String action = uri.getQueryParameter("action");
            String from = uri.getQueryParameter("from");
            String jump = uri.getQueryParameter("jump");
            // A matching action is compared without regard to case, so "Connect" also works; any
            // other value is ignored. A malformed percent sequence makes URLDecoder throw
            // IllegalArgumentException, which is only logged.
            if(action!=null && !"".equalsIgnoreCase(action)) {
                try {
                    String action_decode = URLDecoder.decode(action, "UTF-8");
                    if (action_decode.equalsIgnoreCase("connect")) {
                        // The link connects only when the VPN is not already connected, and
                        // disconnects only when it is connected, so repeating a link does not
                        // toggle the state twice.
                        if (mProgressButton != null && mConnector.vpnState() != VpnState.CONNECTED) {
                            connVPN();
                        }
                    } else if (action_decode.equalsIgnoreCase("disconnect")) {
                        if (mProgressButton != null && mConnector.vpnState() == VpnState.CONNECTED) {
                            disConnVPN();
                        }
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    DorvodexLogger.debugAndSave("url scheme action "+e.toString());
                }
            }
            // The decoded source label goes to the presenter through getNotifyBack.
            if(from!=null && !"".equalsIgnoreCase(from)){
                try {
                    String from_decode = URLDecoder.decode(from,"UTF-8");
                    if(mPresenter == null){
                        return;
                    }
                    mPresenter.getNotifyBack(from_decode);
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    DorvodexLogger.debugAndSave("url scheme from "+e.toString());
                }
            }
            // Opens the decoded jump value as an ACTION_VIEW URI. resolveActivity returns null
            // when no installed app can handle it, and then nothing happens, which avoids an
            // ActivityNotFoundException.
            if(jump!=null && !"".equalsIgnoreCase(jump)){
                try {
                    String jump_decode = URLDecoder.decode(jump,"UTF-8");
                    Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(jump_decode));
                    if (intentUrl.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intentUrl);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    DorvodexLogger.debugAndSave("url scheme jump "+e.toString());
                }

            }
        }
    }


    /**
     * Caches the host activity and the notification service, applies the asset font to the
     * icon-style TextViews, and routes their clicks to onClick.
     */
    private  void initUI(){
        mHomeActivity = (HomeActivity) getActivity();
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "Dorvodex-Android.ttf");
        mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mClientServiceLogo.setTypeface(customFont);
        mCoinsTextView.setTypeface(customFont);
        mDataTextView.setTypeface(customFont);
        mMsgNotify.setTypeface(customFont);
        mMsgNotify.setOnClickListener(this);
        mClientServiceLogo.setOnClickListener(this);
        mAppBooster.setOnClickListener(this);
        mLeftLayout.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);
        mProgressButton.addSelectionListener(this);
        DorvodexUtil.setIconBackground(getContext(),mMsgNotify);
        DorvodexUtil.setIconBackground(getContext(),mClientServiceLogo);
    }

    /**
     * Registers only when not already registered, because EventBus throws if the same subscriber
     * registers twice; onDestroyView unregisters it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * On each resume this updates the task dot, restarts the presenter, runs any pending connect,
     * shows the in-app card message and then handles a deep link, so a link's connect or
     * disconnect runs after the presenter has started.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The task dot is hidden whenever the shared flag is false; when the flag is true the dot
        // keeps its current visibility.
        if(!Constant.TASK_RED_DOT_IS_SHOW){
            Constant.TASK_RED_DOT_IS_SHOW = false;
            mLeftDot.setVisibility(View.INVISIBLE);
        }

        mPresenter.start();
        // The static flag is cleared before connVPN runs, so one setting of it starts at most one
        // connect.
        if(Constant.ASK_VPN_PREPARE_PERMISSION){
            Constant.ASK_VPN_PREPARE_PERMISSION = false;
            connVPN();
        }
        // Asks the in-app message manager to show its card message for the "main" label; the close
        // callback only logs.
        InAppMessageManager inAppMessageManager = InAppMessageManager.getInstance(getContext());
        inAppMessageManager.showCardMessage(getActivity(),"main", new IUmengInAppMsgCloseCallback() {
            @Override
            public void onColse() {
                UmLog.i("main","card message close");
            }
        });
        getHtml();
    }

    /**
     * Fails fast with a NullPointerException carrying the given message when the presenter is
     * null.
     */
    @Override
    public void setPresenter(@NonNull HomeContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter,"Presenter is null");
    }

    /**
     * Starts ControllerService with the group id, the rid and the DNS-block flag as extras; a
     * failed start is logged and does not reach the caller.
     */
    @Override
    public void setGidRid(@NonNull String gid, @NonNull String rid,boolean blockDNS) {
        if(isAdded()) {
            try {
                Intent start = new Intent(mHomeActivity, ControllerService.class);
                start.putExtra("gid", gid);
                start.putExtra("rid", rid);
                start.putExtra("block_dns",blockDNS);
                // From Android O on, a service started from the background must go through
                // startForegroundService, and the platform then expects that service to call
                // startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mHomeActivity.startForegroundService(start);
                } else {
                    mHomeActivity.startService(start);
                }
            } catch (Exception e) {
                DorvodexLogger.debugAndSave("Controller service  : start fail == " + e.getMessage());
            }
        }
    }

    @Override
    public void showSpeedUpApp(@NonNull String speedupApp,@NonNull String allApp) {
        if(!isAdded()){
            return;
        }
    }

    /**
     * With an expiry date, the message line shows the no-expiration label and the value line shows
     * the date; without one, they show the expired label and the zero-data text.
     */
    @Override
    public void userNoLimitFlow(boolean hasExpDate,@Nullable String expDate) {
        if(isAdded()){
            if(hasExpDate) {
                mFlowMessage.setText(getActivity().getResources().getString(R.string.No_Expiration));
                mDataFlowValue.setText(expDate);
            }else{
                mFlowMessage.setText(getActivity().getResources().getString(R.string.AccountManager_text_expired));
                mDataFlowValue.setText(getActivity().getResources().getString(R.string.no_byte));
            }
        }

    }

    /**
     * The expiration text goes to the message line and the amount goes to the value line, in the
     * opposite order from the parameters.
     */
    @Override
    public void userHasLimitFlow(@NonNull String FlowAmount, @NonNull String FlowExpiration) {
        if(isAdded()){
            mFlowMessage.setText(FlowExpiration);
            mDataFlowValue.setText(FlowAmount);
        }
    }

    /**
     * Only hides the quota dot; passing true leaves its visibility unchanged.
     */
    @Override
    public void RightRedIcon(boolean showDot) {
        if(isAdded() && !showDot){
            mRightDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only hides the task dot, and also clears the shared flag so that onResume keeps the dot
     * hidden.
     */
    @Override
    public void leftRedIcon(boolean showDot) {
        if(isAdded() && !showDot){
            Constant.TASK_RED_DOT_IS_SHOW = false;
            mLeftDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used when the server no longer recognises this device: it disconnects a connected VPN,
     * clears notifications and stored preferences, then opens LoginActivity with a "deviceRemoved"
     * extra and finishes this activity.
     */
    @Override
    public void ridNotMatch() {
        if(isAdded()){
            if(mConnector.vpnState() == VpnState.CONNECTED){
                disConnVPN();
            }
            ShowNotify.removeAllNotify();//need to remove all notification
            mHomeActivity.resetSharePreFile();
            Toast.makeText(getActivity(),getString(R.string.common_msg_device_removed_from_account), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(),LoginActivity.class);
            intent.putExtra("deviceRemoved","yes");
            // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task, so Back
            // cannot return to the home screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        }

    }

    /**
     * Error code 1 shows the already-latest-version toast; for any other code, the server message
     * is shown when it is not an empty string.
     */
    @Override
    public void onError(int errorMsg,@Nullable String msg) {
        if(isAdded()){
            if(errorMsg == 1){
                Toast.makeText(mHomeActivity,FacebookSdk.getApplicationContext().getResources().getString(R.string.is_latest_version),Toast.LENGTH_SHORT).show();
            }else if( !"".equalsIgnoreCase(msg)){
                Toast.makeText(FacebookSdk.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each flag is checked by itself, so one call can post several notices; because all of them
     * share one notification id, only the last one posted stays visible.
     */
    @Override
    public void showNotification(boolean show_notification,boolean local_flow_over,boolean input_flow_over,boolean need_buy,boolean need_alert) {
        if(isAdded()){
            if(show_notification){
                showNotification(getActivity().getResources().getString(R.string.Notification_title_monthly_data_quota_reached));
            }
            if(local_flow_over){
                showNotification(getActivity().getResources().getString(R.string.Notification_title_monthly_quota_to_be_reached_in_24_hours));
            }
            if(input_flow_over){
                showNotification(getActivity().getResources().getString(R.string.Notification_title_quota_to_be_reached_in_24_hours));
            }
            if(need_buy){
                showNotification(getActivity().getResources().getString(R.string.Notification_title_quotas_reached));
            }
            if(need_alert){
                // Rate-limits the buy reminder to one every four hours (1000*60*60*4 = 14,400,000
                // ms): with a stored time of 0 it shows at once, and if it was last shown 3 hours
                // ago (10,800,000 ms) it is skipped.
                long oldTime = SharePreFile.getLong(FacebookSdk.getApplicationContext(),"need_alert",0L);
                if(oldTime == 0L || ((System.currentTimeMillis()-oldTime)>(1000*60*60*4))) {
                    showNotification(getActivity().getResources().getString(R.string.need_alert_to_buy));
                    SharePreFile.putLong(FacebookSdk.getApplicationContext(),"need_alert",System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    public void showHomeDialog(@NonNull DialogInfo dialogInfo) {
        if(isAdded() && mHomeActivity != null) {
            mHomeActivity.showInterfaceDialog(dialogInfo);
        }
    }

    @Override
    public void showUpdateInfo(@NonNull UpdateInfo updateInfo){
        if(isAdded() && mHomeActivity != null) {
            mHomeActivity.UpdateApk(updateInfo);
        }
    }
    /**
     * Restores the button from the enum ordinal, so ProgressButton depends on the order of the
     * VpnState constants; any state other than connecting, connected or disconnecting shows the
     * stopped label.
     */
    @Override
    public void restoreVpnState(VpnState vpnState,int progress) {
        if (isAdded()) {
            if (mProgressButton != null) {
                mProgressButton.restoreState(vpnState.ordinal(), progress);
            }

            if(mStatusTextView != null){
                switch (vpnState){
                    case CONNECTING:
                        mStatusTextView.setText(R.string.StatusLabel_state_starting);
                        break;
                    case CONNECTED:
                        mStatusTextView.setText(R.string.StatusLabel_state_started);
                        break;
                    case DISCONNECTING:
                        mStatusTextView.setText(R.string.StatusLabel_state_stopping);
                        break;
                    default:
                        mStatusTextView.setText(R.string.StatusLabel_state_stopped);
                }
            }
        }
    }

    /**
     * Releases the view bindings and unregisters from EventBus, so the event handler cannot touch
     * views after they are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Picks the action by comparing the clicked view with each bound view.
     */
    @Override
    public void onClick(View v) {
        if(v == mClientServiceLogo){
            enterIntoQiYu();
        }else if(v == mAppBooster){
            Intent intent = new Intent(getActivity(),InstagramActivity.class);
            startActivity(intent);
            mHomeActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        }else if(v == mLeftLayout){
            // Clears the shared flag as well as hiding the dot, so the dot stays hidden when this
            // screen resumes.
            Constant.TASK_RED_DOT_IS_SHOW = false;
            mLeftDot.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(getActivity(),TaskDetailActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        }else if(v == mRightLayout){
            mRightDot.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(getActivity(),BuyActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        }else if(v == mMsgNotify){
            mNotifyIcon.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(getActivity(),MessageCenterActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        }
    }

    @Override
    public void onDisconnectingSelected(View view) {
        disConnVPN();

    }

    private void disConnVPN(){
        mPresenter.vpnDisconnect();
    }

    @Override
    public void onConnectingSelected(View view) {
        if(isAdded()) {
            connVPN();
        }
    }
    /**
     * Logs analytics events, records the time to the first connect, then gets VPN consent; the
     * connect itself happens in onActivityResult, either directly or after the system consent
     * screen returns.
     */
    private void connVPN(){
        // Analytics failures are swallowed so that they cannot stop the connect.
        try {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(FacebookSdk.getApplicationContext()).logEvent("connect_vpn", bundle);
        }catch (Exception e){
            //do nothing
        }
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
            logger.logEvent("link");
        }catch (Exception e){
            //do nothing
        }
        // Logged only once: the flag is cleared after the first logging. For example, a sign-up
        // stored at 1,000 ms and a click at 61,000 ms record 60,000 ms.
        boolean firstClick = SharePreFile.getBoolean(FacebookSdk.getApplicationContext(),"FirstClick",false);
        long signupTime = SharePreFile.getLong(FacebookSdk.getApplicationContext(),"SignUp",0L);
        if(firstClick && signupTime!=0L) {
            long clickTime = System.currentTimeMillis() ;
            long time = clickTime - signupTime;
            Answers.getInstance().logCustom(new CustomEvent("First Connect").putCustomAttribute("time", time));
            SharePreFile.putBoolean(FacebookSdk.getApplicationContext(),"FirstClick",false);
        }
        // prepare vpn
        Intent vpnIntent;
        // VpnService.prepare returns an Intent for the system consent screen, or null when this
        // app already holds consent.
        try {
            vpnIntent = VpnService.prepare(getActivity().getApplicationContext());
        } catch (IllegalStateException e){
            DorvodexLogger.debugAndSave("home", "vpn prepare", e.getMessage());
            return;
        } catch (Exception e) {
            DorvodexLogger.debugAndSave("home", "vpn prepare", e.getMessage());
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.Home_toast_vpn_service_prepare_error, Toast.LENGTH_LONG).show();
            return;
        }
        // With consent already held, this calls the result handler directly with RESULT_OK, so
        // both paths reach the presenter the same way.
        if (vpnIntent == null) {
            onActivityResult(VPN_REQUEST_CODE, Activity.RESULT_OK, null);
        } else {
            try {
                startActivityForResult(vpnIntent, VPN_REQUEST_CODE);
            } catch (ActivityNotFoundException ane) {
                showVpnDialogNotAvailableDialog();
            }
        }
    }

    /**
     * Connects only for the VPN request code with RESULT_OK; a user who declines consent gets
     * RESULT_CANCELED and nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VPN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mPresenter.vpnConnect(getActivity());
        }
    }
    /**
     * Builds the error dialog from the custom layout: touching outside does not close it, the left
     * button opens customer service and the right button dismisses it. Any failure while building
     * it is only logged.
     */
    private void showVpnDialogNotAvailableDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if((dialog.getWindow())!=null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setContentView(R.layout.custom_message_dialog);
            dialog.setCanceledOnTouchOutside(false);
            TextView title = (TextView) dialog.findViewById(R.id.title);
            TextView contentMessage = (TextView) dialog.findViewById(R.id.content);
            TextView left = (TextView) dialog.findViewById(R.id.left_btn);
            TextView right = (TextView) dialog.findViewById(R.id.right_btn);
            title.setText(getActivity().getResources().getString(R.string.common_text_ERROR));
            contentMessage.setText(getActivity().getResources().getString(R.string.Home_dialog_msg_vpn_dialog_absent));

            left.setVisibility(View.VISIBLE);
            left.setText(getActivity().getResources().getString(R.string.Home_dialog_button_install_now));
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterIntoQiYu();
                }
            });
            right.setText(getString(R.string.common_text_OK));

            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            DorvodexLogger.debugAndSave("ERROR: "+e.toString());
        }
    }

    /**
     * Opens the customer-service chat through the host, passing a fixed source label.
     */
    private void enterIntoQiYu(){
        mHomeActivity.enterQiYu("来自主页面");
    }

    /**
     * Unlike the other state callbacks, this one updates the views without checking isAdded().
     */
    @Override
    public void onConnecting() {
        if(mStatusTextView != null){
            mStatusTextView.setText(R.string.StatusLabel_state_starting);
        }

        if(mProgressButton != null){
            mProgressButton.onConnecting();
        }
    }

    @Override
    public void onConnected() {
        if(isAdded()) {
            if(mStatusTextView != null){
                mStatusTextView.setText(R.string.StatusLabel_state_started);
            }

            if(mProgressButton != null){
                mProgressButton.onConnected();
            }
        }
    }

    @Override
    public void onDisconnecting() {
        if(isAdded()) {
            if(mStatusTextView != null){
                mStatusTextView.setText(R.string.StatusLabel_state_stopping);
            }

            if(mProgressButton != null){
                mProgressButton.onDisconnecting();
            }
        }
    }
    @Override
    public void onProgressChanged(int newProgress) {
        //empty
    }

    /**
     * Maps the stop reason to a status message and updates the button; the whole update, including
     * the button, runs only while the status view is bound. Reasons not listed fall through to the
     * plain stopped label.
     */
    @Override
    public void onDisconnected(VpnStopReason reason) {
        if(isAdded()) {
            if(mStatusTextView != null){
                if(mProgressButton != null){
                    mProgressButton.onDisconnected(reason);
                }
                String errorMsg;
                if(reason == VpnStopReason.NORMAL){
                    errorMsg = getString(R.string.StatusLabel_state_stopped);
                }else if(reason == VpnStopReason.AUTH_ERROR ||
                        reason == VpnStopReason.AUTH_NO_RESPONSE ||
                        reason == VpnStopReason.AUTH_SERVICE
                        ){
                    errorMsg = getString(R.string.StatusLabel_error_AUTH_ERROR);
                }else if(reason == VpnStopReason.AUTH_DISABLE){
                    errorMsg = getString(R.string.StatusLabel_error_AUTH_DISABLE);
                }else if(reason == VpnStopReason.AUTH_USER_ONLINE){
                    errorMsg = getString(R.string.StatusLabel_error_AUTH_USER_ONLINE);
                }else if(reason ==VpnStopReason.AUTH_RID_ERROR){
                    // Besides the label, ridNotMatch logs out and finishes the activity; the
                    // status text is still set afterwards.
                    errorMsg = getString(R.string.common_msg_device_removed_from_account);
                    ridNotMatch();
                }else if(reason ==VpnStopReason.VPN_DIR_ERROR){
                    errorMsg = getString(R.string.StatusLabel_error_DIRECT_ERROR);
                }else if(reason ==VpnStopReason.VPN_DIR_NETCHECK_ERROR){
                    errorMsg = getString(R.string.StatusLabel_error_NETCHECK_TIMEOUT);
                }else if(reason == VpnStopReason.VPN_NOT_COVER){
                    errorMsg = getString(R.string.StatusLabel_error_NOT_COVER);
                }else if(reason == VpnStopReason.VPN_KEEP_ALIVE_TIMEOUT){
                    errorMsg = getString(R.string.StatusLabel_error_KEEP_ERROR);
                }else if(reason ==VpnStopReason.VPN_TRAFFIC_EXHAUST||
                        reason == VpnStopReason.AUTH_TRAFFIC_EXHAUST){
                    errorMsg = getString(R.string.StatusLabel_error_AUTH_FLOW_EXHAUST);
                }else if(reason == VpnStopReason.SYSTEM_VPN_ERROR){
                    errorMsg = getString(R.string.StatusLabel_error_VPN_PREPARE_ERROR);
                }else if(reason == VpnStopReason.START_SOCKET_ERROR){
                    errorMsg = getString(R.string.StatusLabel_error_STARTUP_ERROR);
                }else if(reason == VpnStopReason.STOPPED_BY_VPN_SETTINGS){
                    errorMsg = getString(R.string.Notification_title_service_connection_closed);
                }else if(reason == VpnStopReason.VPN_VERSION_ERROR){
                    // A version error also asks the presenter to start the app update.
                    errorMsg = getString(R.string.AlertDialog_msg_current_version_expired);
                    mPresenter.updateApk();
                }else {
                    errorMsg = getString(R.string.StatusLabel_state_stopped);
                }
                DorvodexLogger.debugAndSave("HomeFragment", "StopReason: " + reason + "ErrorMsg: "+errorMsg);
                mStatusTextView.setText(errorMsg);
            }
        }
    }

    /**
     * Shows or hides the unread-message badge next to the message-center icon.
     */
    @Override
    public void showNotifyTip(boolean show) {
        if(isAdded()){
            if(show) {
                mNotifyIcon.setVisibility(View.VISIBLE);
            }else{
                mNotifyIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * All flow notices use id 258, so each new one replaces the last, and onDestroy can cancel it
     * by that id.
     */
    private void showNotification(String title) {
        Notification notification = ShowNotify.showFlowNotification(getActivity(),title,getResources().getString(R.string.Notification_subtitle_check_out));
        mNotificationManager.notify(258,notification);
    }

    /**
     * Stops the presenter and removes any flow notice that is still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.stop();
        if(mNotificationManager!=null) {
            mNotificationManager.cancel(258);
        }
    }

    /**
     * The parameter type is Object, so under EventBus's default event inheritance any posted event
     * reaches this method on the main thread; the payload is ignored, and the badge shows when any
     * of the three shared counters is nonzero.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyTypeEvent(Object dialogHashMap) {
        if(isAdded()){
            if(Constant.SCENES_NOTIFY_NUM == 0 && Constant.ACTIVITY_NOTIFY_NUM == 0 && Constant.SYSTEM_NOTIFY_NUM == 0 ){
                mNotifyIcon.setVisibility(View.INVISIBLE);
            }else{
                mNotifyIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When the activity was opened from a customer-service message notification, this opens the
     * service chat screen with a fixed source label.
     */
    private void parseIntent() {
        Intent intent = getActivity().getIntent();
        if(intent!=null && intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")){
            ConsultSource source = new ConsultSource("", "来自主页面", null);
            Unicorn.openServiceActivity(
                    FacebookSdk.getApplicationContext(),
                    FacebookSdk.getApplicationContext().getResources().getString(R.string.Home_text_title),
                    source
            );
            // Replaces the activity's intent with an empty one so that a later onCreateView does
            // not open the chat again.
            getActivity().setIntent(new Intent());

        }
    }
}
