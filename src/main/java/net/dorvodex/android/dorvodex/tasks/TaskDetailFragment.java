/*
 * Runs the task screen: it binds the views, asks the presenter for the task list, shows the list
 * through an adapter, and lets the user share a link to social services or watch a rewarded video
 * ad to finish tasks. Share results come back by several routes: activity results (Twitter app,
 * Google+), SDK callbacks (Facebook dialog, Twitter API, WeChat onResp) and the local broadcasts
 * "wechatShare" and "sinaShare". A successful result asks the presenter to sign the matching task
 * and, in most routes, to reload the list. showTaskList fills mTaskDetailList and mShareMessage,
 * and click handlers set mTaskDetail so later callbacks know which task to sign. setPresenter must
 * run before the view is created, because initUI and onResume call the presenter directly.
 */
package net.dorvodex.android.dorvodex.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.utils.DeviceState;
import cc.calmenix.android_firewall.wxapi.WBShareActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.gdata.util.common.base.Preconditions;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.umeng.message.common.UmLog;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.tasks.domain.model.CallBack;
import net.dorvodex.android.dorvodex.tasks.domain.model.TaskDetail;
import net.dorvodex.android.dorvodex.tasks.domain.model.TaskDetailList;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import retrofit2.Call;

/**
 * One instance takes WeChat events, pull-to-refresh, the adapter's notify callback, the MVP view
 * calls and the Google API connection callbacks, so every result path lands back in this fragment
 * and shares its fields.
 */
public class TaskDetailFragment extends BaseFragment implements IWXAPIEventHandler ,
                                                                SwipeRefreshLayout.OnRefreshListener ,
                                                                CallBack ,
                                                                TaskDetailContract.View ,
                                                                GoogleApiClient.ConnectionCallbacks ,
                                                                GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the Google sign-in resolution. onConnected also starts its share intent
     * with code 0, so that result is handled by the RC_SIGN_IN branch of onActivityResult.
     */
    private static final int RC_SIGN_IN    = 0;
    /**
     * Request codes given to startActivityForResult for the Twitter app share and the Google+
     * share. onActivityResult compares against them to choose which tasks to sign.
     */
    private final int TWITTER_SHARE_TAG    = 145;
    private final int GOOGLE_PLUS_TAG      = 155;
    /**
     * Vungle SDK singleton and one AdConfig reused by every play call. loadVungleAd turns on the
     * transition animation in that config.
     */
    private final VunglePub mVunglePub     = VunglePub.getInstance();
    private final AdConfig adConfig        = new AdConfig();
    /**
     * Set when the user taps the reward-ad task. The ad listener grants the reward, or auto-plays
     * an ad that finished loading late, only while this is true. It is reset after a finished view
     * or a failed play.
     */
    private       boolean   mUserHasClickPlayAd = false;

    /**
     * ButterKnife fills these in onCreateView and unbinder releases them in onDestroyView. They
     * are valid only between those calls, which is why the presenter-facing methods check isAdded
     * before touching them.
     */
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.task_detial_recyclerview) RecyclerView mTaskDetialRecyclerview;
    @BindView(R.id.share_wechat) TextView mShareWechatIcon;
    @BindView(R.id.share_weibo) TextView mShareWeiboIcon;
    @BindView(R.id.share_custom) TextView mShareCustomIcon;
    @BindView(R.id.no_task_icon) TextView mNoTaskIcon;
    @BindView(R.id.no_task_text) TextView mNoTaskText;
    @BindView(R.id.task_tv_share) TextView mTvShare;
    @BindView(R.id.task_detial_toolbar) Toolbar mToolbar;
    @BindView(R.id.npcoins_description) TextView mTaskDescription;
    @BindView(R.id.fl_share_dialog) FrameLayout mFlShareDialog;
    @BindView(R.id.share_dialog_view) View mShareDialogView;
    @BindView(R.id.share_dialog_wechat_linear) LinearLayout mShareDialogWechatLinear;
    @BindView(R.id.share_dialog_weibo_linear) LinearLayout mShareDialogWeiboLinear;
    @BindView(R.id.share_dialog_custom_linear) LinearLayout mShareDialogCustomLinear;
    @BindView(R.id.no_task_list_container) LinearLayout mNoTaskListContainer;
    @BindView(R.id.loading_Ad) FrameLayout mLoadingAd;
    /**
     * Linear layout manager built in initUI; the two animations slide the bottom share sheet in
     * and out.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private Animation mAnimBottomToTop;
    private Animation mAnimTopToBottom;

    /**
     * Google sign-in state. mConnectionResult keeps the last failure that has a resolution,
     * mIntentInProgress stops a second resolution from starting while one runs, and mSignInClicked
     * says whether failures should be resolved at once.
     */
    private ConnectionResult mConnectionResult;
    private boolean mIntentInProgress;
    private boolean mSignInClicked;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Facebook callback manager that routes activity results to the share dialog's callback.
     * mLoginButton is created on demand for Twitter OAuth and, once it exists, also gets every
     * activity result.
     */
    private CallbackManager callbackManager;
    private TwitterLoginButton mLoginButton;

    // 本类必须要作为IWXAPIEventHandler的实现，其中onReq(BaseReq req), onResp(BaseResp resp)是必须要实现的两个方法
    private IWXAPI wechatAPI;
    /**
     * Text placed before each service's link. showTaskList takes it from the task list; the
     * Twitter, Weibo and Google+ share methods do nothing while it is empty.
     */
    private String mShareMessage;
    /**
     * Backing list given to the adapter. showTaskList clears and refills this same instance, so
     * the adapter sees new data without being replaced.
     */
    private List<TaskDetail> mTaskList;

    /**
     * The Presenter in MVP pattern
     */
    private TaskDetailContract.Presenter mPresenter;

    /**
     * Indicates the M-TaskDetailList
     */
    private TaskDetailList mTaskDetailList;

    /**
     * Indicates the M-TaskDetail
     */
    private TaskDetail mTaskDetail;

    /**
     * Indicates adapter for this fragment
     */
    private TaskDetailAdapter mAdapter;

    /**
     * Host activity, cast in onCreateView. The cast throws if this fragment is attached to any
     * other activity type.
     */
    private TaskDetailActivity mActivity;

    /**
     * Whether the bottom share sheet is open, so the share button can toggle it.
     */
    private boolean isShareDialogShowing;

    /**
     * Returned by ButterKnife.bind and used in onDestroyView to clear the bound views.
     */
    Unbinder unbinder;

    /**
     * Public no-argument constructor the framework uses when it recreates the fragment;
     * getInstance calls it too.
     */
    public TaskDetailFragment() {
        // no-op
    }

    /**
     * mActivity is cached before initUI because initUI uses it for the toolbar, assets, package
     * manager and broadcast registration. An Answers event is then logged each time the view is
     * created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.task_detail_fl , container , false);
        unbinder = ButterKnife.bind(this , root);
        mActivity = (TaskDetailActivity) getActivity();
        initUI();
        if (Answers.getInstance() != null) {
            Answers.getInstance().logCustom(new CustomEvent("AD_Task"));
        }
        return root;
    }

    /**
     * Handles a deep link carried in the activity intent's data. The "from" query value is
     * URL-decoded and passed to presenter.getNotifyBack. The "jump" value is decoded and opened
     * with ACTION_VIEW. A decoding error in one value is logged and does not stop the other one.
     */
    private void getHtml(){
        Intent getUrl = mActivity.getIntent();
        Uri anything = getUrl.getData();
        if(null != anything) {
            // Clearing the data means the next onResume, which calls this again, finds null and
            // does not handle the same link twice.
            getUrl.setData(null);
            String encoded_from = anything.getQueryParameter("from");
            String encoded_url = anything.getQueryParameter("jump");
            // get html
            if(encoded_from != null && !"".equalsIgnoreCase(encoded_from)) {
                String url_from;
                try {
                    url_from = URLDecoder.decode(encoded_from, "UTF-8");
                    if(mPresenter == null){
                        // This return leaves the whole method, so with no presenter the "jump"
                        // value is skipped as well.
                        return;
                    }
                    mPresenter.getNotifyBack(url_from);
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    DorvodexLogger.debugAndSave("url scheme from " + e.toString());
                }
            }
            if(encoded_url != null && !"".equalsIgnoreCase(encoded_url)){
                String url_jump;
                try {
                    url_jump = URLDecoder.decode(encoded_url, "UTF-8");
                    Intent intent_url = new Intent(Intent.ACTION_VIEW, Uri.parse(url_jump));
                    // resolveActivity returns null when no app can view the URL, which avoids
                    // ActivityNotFoundException from startActivity.
                    if (intent_url.resolveActivity(mActivity.getPackageManager()) != null) {
                        startActivity(intent_url);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    DorvodexLogger.debugAndSave("url scheme jump " + e.toString());
                }
            }
        }
    }

    /**
     * Order matters here. The Twitter SDK is initialised before any login button is made,
     * mTaskList exists before the adapter that holds it, and the receivers and ad listener set up
     * here are removed again in onDestroyView.
     */
    private void initUI() {
        TwitterConfig config = new TwitterConfig.Builder(mActivity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                                                            "YOUR_TWITTER_CONSUMER_SECRET"))
                                                            .debug(false)
                .build();
        Twitter.initialize(config);
        mTaskList = new ArrayList<>();

        initToolbar(getResources().getString(R.string.Sharing_title));
        // The share, sheet and no-task TextViews draw their glyphs with this asset font, so each
        // of them is given the typeface.
        Typeface customFont = Typeface.createFromAsset(mActivity.getAssets(), "Dorvodex-Android.ttf");
        mTvShare.setTypeface(customFont);
        mShareWechatIcon.setTypeface(customFont);
        mShareWeiboIcon.setTypeface(customFont);
        mShareCustomIcon.setTypeface(customFont);
        mNoTaskIcon.setTypeface(customFont);

        DorvodexUtil.setIconBackground(getContext(), mTvShare);
        DorvodexUtil.setItemIconBackground(getContext(), mShareDialogWechatLinear);
        DorvodexUtil.setItemIconBackground(getContext(), mShareDialogWeiboLinear);
        DorvodexUtil.setItemIconBackground(getContext(), mShareDialogCustomLinear);

        // Both slide animations are loaded with the Facebook SDK's application context, not the
        // activity.
        mAnimBottomToTop = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_bottom_to_top);
        mAnimTopToBottom = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_top_to_bottom);

        // The WeChat API gets the launching intent, so a WeChat result carried by it reaches onReq
        // or onResp, and is then registered with the app id.
        wechatAPI = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        wechatAPI.handleIntent(mActivity.getIntent(), this);
        wechatAPI.registerApp("YOUR_WECHAT_APP_ID");

        // Item changes do not resize the RecyclerView itself, so it can skip full layout passes.
        mTaskDetialRecyclerview.setHasFixedSize(true);
        mTaskDetialRecyclerview.setLayoutManager(mLayoutManager);

        // use the linear layout manager
        mLayoutManager = new LinearLayoutManager(getContext());
        mTaskDetialRecyclerview.setLayoutManager(mLayoutManager);

        // setup animator for recyclerview
        mTaskDetialRecyclerview.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting to the refresh layout runs the first load after the view is attached, not inside
        // onCreateView. This first call passes false; pull-to-refresh and the reloads after a
        // share pass true.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.getTaskList(false);
            }
        });

        // Adds 8dp of spacing between rows, converted to pixels for this screen's density.
        mTaskDetialRecyclerview.addItemDecoration(new SpacesItemDecoration(DorvodexUtil.dip2px(8.0F , getContext())));

        // setup adapter
        mAdapter = new TaskDetailAdapter(mActivity, (ArrayList<TaskDetail>) mTaskList,mPresenter);

        mTaskDetialRecyclerview.setAdapter(mAdapter);

        // Created before any Facebook share dialog registers a callback on it; onActivityResult
        // forwards results here.
        callbackManager = CallbackManager.Factory.create();
        // Other screens report a finished share with the "wechatShare" and "sinaShare" local
        // broadcasts. upateShareWeChat and upateShareSina then sign the selected task.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(
                upateShareWeChat,
                new IntentFilter("wechatShare")
        );
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(
                upateShareSina,
                new IntentFilter("sinaShare")
        );
        // The reward ad starts loading when the screen opens, so it may already be playable by the
        // time the user taps it.
        loadVungleAd();
    }

    /**
     * Logs whether the SDK is initialised and replaces any earlier listeners with this fragment's
     * own, so only mVungleAdEventListener gets events for the requested placement.
     */
    private void loadVungleAd() {
        boolean mVungleInit = mVunglePub.isInitialized();
        adConfig.setTransitionAnimationEnabled(true);
        DorvodexLogger.debugAndSave("VungleSDK is init: " + mVungleInit);
        mVunglePub.clearAndSetEventListeners(mVungleAdEventListener);
        mVunglePub.loadAd("TASK_REWARD-3297039");
    }

    /**
     * The click flag is set first so the listener can tell a user-started play from background
     * events. If the ad is playable it starts at once. Otherwise a load is requested and the
     * loading overlay is shown; onAdAvailabilityUpdate later hides it and either plays the ad or
     * shows a failure toast.
     */
    private void playAd(){
        mUserHasClickPlayAd = true;
        if (mVunglePub.isAdPlayable("TASK_REWARD-3297039")) {
            if (Answers.getInstance() != null) {
                Answers.getInstance().logCustom(new CustomEvent("AD_Click ").putCustomAttribute("Result ", "success"));
            }
            mVunglePub.playAd("TASK_REWARD-3297039", adConfig);
        } else {
            if (Answers.getInstance() != null) {
                Answers.getInstance().logCustom(new CustomEvent("AD_Click ").putCustomAttribute("Result ", "wait"));
            }
            mVunglePub.loadAd("TASK_REWARD-3297039");
            mLoadingAd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs each time the fragment becomes visible: it restarts the presenter, handles any pending
     * deep link, asks the Umeng manager for the "task" card message and resumes the ad SDK, which
     * onPause pauses again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // the action when fragment is shown.
        mPresenter.start();

        getHtml();

        InAppMessageManager.getInstance(getContext())
                           .showCardMessage(mActivity , "task" , new IUmengInAppMsgCloseCallback() {
                               @Override
                               public void onColse() {
                                   UmLog.i("task" , "card message close");
                                   DorvodexLogger.debugAndSave("task" , "Task card message close");
                               }
                           });
        mVunglePub.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mVunglePub.onPause();
    }

    /**
     * Routes taps on the share button, the dimmed overlay and the three sheet items. Every close
     * path plays the slide-out animation and hides the overlay only in the delayed runnable. That
     * runnable checks isAdded because the fragment may be detached during the 300 ms delay.
     */
    @OnClick({R.id.task_tv_share, R.id.fl_share_dialog,
            R.id.share_dialog_wechat_linear, R.id.share_dialog_weibo_linear,
            R.id.share_dialog_custom_linear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.task_tv_share:
                // The same button opens the sheet when closed and closes it when open.
                if(!isShareDialogShowing){
                    mFlShareDialog.setVisibility(View.VISIBLE);
                    isShareDialogShowing = true;
                    mShareDialogView.startAnimation(mAnimBottomToTop);
                } else {
                    dismissBottomDialog(new Runnable(){
                        @Override
                        public void run() {
                            if (isAdded()) {
                                mFlShareDialog.setVisibility(View.GONE);
                                isShareDialogShowing = false;
                            }
                        }
                    });
                }
                break;
            // Tapping the dimmed area around the sheet closes it without sharing.
            case R.id.fl_share_dialog:
                dismissBottomDialog(new Runnable(){
                    @Override
                    public void run() {
                        if (isAdded()) {
                            mFlShareDialog.setVisibility(View.GONE);
                            isShareDialogShowing = false;
                        }
                    }
                });
                break;
            case R.id.share_dialog_wechat_linear:
                // checkNetWork returns true when there is no network and shows its own dialog, so
                // the sheet closes and the share starts only when a network is present.
                if(!checkNetWork()) {
                    dismissBottomDialog(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                mFlShareDialog.setVisibility(View.GONE);
                                isShareDialogShowing = false;
                                // Selects the last task whose left URL starts with the WeChat
                                // share prefix, so onResp or the broadcast later signs that task.
                                // If none matches, mTaskDetail keeps its earlier value.
                                if (mTaskDetailList != null) {
                                    List<TaskDetail> taskList = mTaskDetailList.getTaskList();
                                    for (TaskDetail taskDetail : taskList) {
                                        if (taskDetail.getLeftUrl().startsWith("calmenix://share/wechat")) {
                                            mTaskDetail = taskDetail;
                                        }
                                    }
                                    // false picks a chat-session share, while the list button
                                    // passes true for the timeline.
                                    weChatSharingMethod(false);
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.share_dialog_weibo_linear:
                if(!checkNetWork()) {
                    dismissBottomDialog(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                mFlShareDialog.setVisibility(View.GONE);
                                isShareDialogShowing = false;
                                // Weibo share starts only after the sheet has closed. It does not
                                // select a task, so the later broadcast signs whatever mTaskDetail
                                // already holds.
                                sinaWeiboShare();
                            }
                        }
                    });
                }
                break;
            case R.id.share_dialog_custom_linear:
                dismissBottomDialog(new Runnable(){
                    @Override
                    public void run() {
                        if (isAdded()) {
                            mFlShareDialog.setVisibility(View.GONE);
                            isShareDialogShowing = false;
                            // The custom option shows the "Local" link in a dialog whose button
                            // copies it to the clipboard.
                            String sharedUrl = Constant.getSharedUrl("Local");
                            showCustomDialogMessage(getString(R.string.Sharing_dialog_text_copy_and_paste_link) + "\n" + sharedUrl);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Works only with a network and non-empty share text. It builds a plain-text SEND intent with
     * the message and link and looks for an activity from a package starting with the Twitter
     * app's package name. If one is found, it is targeted directly and the result returns with
     * TWITTER_SHARE_TAG. Otherwise it falls back to OAuth and posting through the API.
     * isShowBottomDialog decides whether the sheet is closed first; when it is, OAuth starts only
     * after the close delay.
     */
    private void twitterShare(boolean isShowBottomDialog) {
        if (!checkNetWork() && !TextUtils.isEmpty(mShareMessage)) {
            final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            final String link = Constant.getSharedUrl("twitter");
            String sTwitter = mShareMessage + link;
            tweetIntent.putExtra(Intent.EXTRA_TEXT , sTwitter);
            tweetIntent.setType("text/plain");

            final PackageManager packManager = mActivity.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the list to activities that accept this implicit intent
            // with the default category.
            final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent , PackageManager.MATCH_DEFAULT_ONLY);

            boolean resolved = false;
            // The first matching activity wins and the loop stops.
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                    tweetIntent.setClassName(resolveInfo.activityInfo.packageName ,
                                             resolveInfo.activityInfo.name);
                    resolved = true;
                    break;
                }
            }
            if (resolved) {
                startActivityForResult(tweetIntent , TWITTER_SHARE_TAG);
                if(isShowBottomDialog) {
                    dismissBottomDialog(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                mFlShareDialog.setVisibility(View.GONE);
                                isShareDialogShowing = false;
                            }
                        }
                    });
                }
            } else {
                if(isShowBottomDialog) {
                    dismissBottomDialog(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                mFlShareDialog.setVisibility(View.GONE);
                                isShareDialogShowing = false;
                                askOAuthForTwitter();
                            }
                        }
                    });
                } else {
                    askOAuthForTwitter();
                }
            }
        }
    }

    /**
     * Builds a login button in code and clicks it to start OAuth; its result comes back through
     * onActivityResult forwarding. On success the message and link are posted as a status update.
     * After the tweet is posted, each unconducted task whose left URL contains "twitter" is
     * signed, and the list is reloaded once per match.
     */
    private void askOAuthForTwitter() {
        mLoginButton = new TwitterLoginButton(mActivity);
        mLoginButton.setCallback(
                new Callback<TwitterSession>() {
                    @Override
                    public void success(final Result<TwitterSession> result) {
                        DorvodexLogger.debugAndSave("twitter auth success");
                        final TwitterApiClient twitterApiClient = TwitterCore
                                .getInstance()
                                .getApiClient();
                        final StatusesService statusesService = twitterApiClient
                                .getStatusesService();
                        String link = Constant.getSharedUrl("twitter");
                        // Only the status text is set; the remaining optional update parameters
                        // are passed as null.
                        Call<Tweet> tweetCall = statusesService.update(mShareMessage + link , null , null , null , null , null , null , null , null);
                        tweetCall.enqueue(new Callback<Tweet>() {
                            @Override
                            public void success(Result<Tweet> result) {
                                if (Answers.getInstance() != null) {
                                    Answers.getInstance().logCustom(new CustomEvent("TwitterShare"));
                                }
                                Toast.makeText(getContext(), getString(R.string.common_text_SUCCESS), Toast.LENGTH_LONG)
                                        .show();

                                List<TaskDetail> taskList = mTaskDetailList.getTaskList();
                                for(TaskDetail taskDetail : taskList){
                                    if(taskDetail.getLeftUrl().contains("twitter")){
                                        if(!taskDetail.isConducted()){
                                            mTaskDetail = taskDetail;
                                            mPresenter.signTask(mTaskDetail.getTaskId());
                                            mPresenter.getTaskList(true);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                Toast.makeText(mActivity ,
                                               exception.getMessage() ,
                                               Toast.LENGTH_SHORT).show();
                                DorvodexLogger.debugNoSave("Twitter share fail : " + exception.getMessage());
                            }
                        });
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Toast.makeText(mActivity ,
                                exception.getMessage() ,
                                Toast.LENGTH_SHORT).show();
                        DorvodexLogger.debugAndSave("twitter auth fail : " + exception.getMessage());
                    }
                });
        mLoginButton.performClick();
    }

    /**
     * Starts the slide-out animation, then runs the action 300 ms later on a Handler bound to the
     * calling thread's looper, so the sheet is hidden after the animation has had time to play.
     */
    private void dismissBottomDialog(final Runnable run) {
        mShareDialogView.startAnimation(mAnimTopToBottom);
        new Handler().postDelayed(run, 300);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the Facebook app is missing, which shows
     * the not-installed dialog. Otherwise a ShareDialog is registered on callbackManager, so its
     * result arrives through onActivityResult, and the link content is shown if the dialog can
     * show links. Any other exception is only logged.
     */
    private void faceBookSharing() {
        PackageManager pm = mActivity.getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ShareDialog shareDialog = new ShareDialog(mActivity);
                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if (Answers.getInstance() != null) {
                                Answers.getInstance().logCustom(new CustomEvent("FaceBookShare"));
                            }
                            Toast.makeText(getContext(), getString(R.string.common_text_SUCCESS), Toast.LENGTH_LONG)
                                    .show();

                            // On success, each unconducted task whose left URL contains "facebook"
                            // is signed and the list reloaded.
                            List<TaskDetail> taskList = mTaskDetailList.getTaskList();
                            for(TaskDetail taskDetail : taskList){
                                if(taskDetail.getLeftUrl().contains("facebook")){
                                    if(!taskDetail.isConducted()){
                                        mTaskDetail = taskDetail;
                                        mPresenter.signTask(mTaskDetail.getTaskId());
                                        mPresenter.getTaskList(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(getContext(),getString(R.string.Sharing_toast_msg_canceled_by_user), Toast.LENGTH_LONG)
                                    .show();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Toast.makeText(getContext(),getString(R.string.common_text_ERROR), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                    if(ShareDialog.canShow(ShareLinkContent.class)) {
                        String shareUrl = Constant.getSharedUrl("facebook");
                        ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).build();
                        shareDialog.show(linkContent);
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            appNotInstalled(getString(R.string.Sharing_msg_facebook_not_installed));
        } catch (Exception e) {
            DorvodexLogger.debugAndSave("Unexpected Exception caught: " + e.toString());
        }
    }

    /**
     * The result is inverted from the name: true means the network is unavailable, with an error
     * dialog shown as a side effect. Callers go ahead only on false.
     */
    private boolean checkNetWork() {
        boolean networkNotAvailable;
        if (!DeviceState.isNetworkAvailable(getContext())) {
            networkNotAvailable = true;
            networkNotAvailableDialog(getString(R.string.common_msg_network_shutdown));
        } else {
            networkNotAvailable = false;
        }
        return networkNotAvailable;
    }

    /**
     * Hands the message and Weibo link to WBShareActivity with an empty title. wb_is_task_share
     * marks the share as coming from this task list; completion is picked up by upateShareSina
     * through the "sinaShare" broadcast.
     */
    private void sinaWeiboShare() {
        if (!TextUtils.isEmpty(mShareMessage)) {
            Intent intent = new Intent(getContext(), WBShareActivity.class);
            String weiboLink = Constant.getSharedUrl("weibo");
            intent.putExtra("wb_share_url", mShareMessage + weiboLink);
            intent.putExtra("wb_share_title", "");
            // tag for sina share Task list
            intent.putExtra("wb_is_task_share",true);
            startActivity(intent);
        }
    }

    /**
     * Installs the toolbar as the action bar with the up arrow, the given title and 4dp of
     * elevation converted to pixels.
     */
    private void initToolbar(@NonNull String titleResource) {
        mActivity.setSupportActionBar(mToolbar);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(titleResource);
            actionBar.setElevation(DorvodexUtil.dip2px(4.0F , getContext()));
        }
    }

    /**
     * Stores the new intent on the activity, so getHtml reads its data at the next onResume, and
     * passes it to the WeChat API so a returning share result reaches onReq or onResp.
     */
    public void onNewIntent(Intent intent) {
        mActivity.setIntent(intent);
        wechatAPI.handleIntent(intent, this);
    }

    /**
     * Returns a new fragment on every call; no instance is cached.
     */
    public static TaskDetailFragment getInstance() {
        return new TaskDetailFragment();
    }

    /**
     * Undoes initUI: it clears the bound views, unregisters both share receivers and detaches the
     * ad listener, so none of those callbacks reach views that have been released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(upateShareWeChat);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(upateShareSina);
        mVunglePub.removeEventListeners(mVungleAdEventListener);
    }

    /**
     * Checks that WeChat is installed, creates and registers the API again, and builds a webpage
     * message with the "Moments" link, the share text as title, a fixed description and a 96x96
     * PNG thumbnail. listSharing true sends to the timeline and false to a chat session. The
     * outcome returns through onResp. A missing app shows a dialog, and any other exception is
     * logged.
     */
    private void weChatSharingMethod(boolean listSharing) {
        PackageManager pm = mActivity.getPackageManager();
        try {
            pm.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);

            // wechat api
            wechatAPI = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
            wechatAPI.registerApp("YOUR_WECHAT_APP_ID");
            wechatAPI.handleIntent(mActivity.getIntent(), this);
            // 初始化一个WXWebpageObject对象
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = Constant.getSharedUrl("Moments");
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = mTaskDetailList.getShare();
            msg.description = "Dorvodex Description";
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_small);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 96, 96, true);
            // createScaledBitmap can return the source itself when it is already 96x96, so the
            // original is recycled only when a separate copy was made. The thumbnail is recycled
            // in bitmapToByteArray after compression.
            if (bmp != thumbBmp){
            bmp.recycle(); }
            msg.thumbData = bitmapToByteArray(thumbBmp, true);
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // The current time in milliseconds serves as this request's transaction tag.
            req.transaction = String.valueOf(System.currentTimeMillis());

            if (listSharing) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene =SendMessageToWX.Req.WXSceneSession;
            }
            // 向微信发送请求
            wechatAPI.sendReq(req);
        } catch (PackageManager.NameNotFoundException e) {
            appNotInstalled(getString(R.string.Sharing_msg_WeChat_not_installed));
        } catch (Exception e) {
            DorvodexLogger.debugAndSave("Unexpected Exception caught: " + e.toString());
        }
    }

    /**
     * Runs when another screen broadcasts "wechatShare". It logs the share and, if the task chosen
     * before sharing is not yet conducted, signs it and reloads the list.
     */
    private BroadcastReceiver upateShareWeChat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context , Intent intent) {
            if (Answers.getInstance() != null) {
                Answers.getInstance().logCustom(new CustomEvent("WechatShare"));
            }
            if(mTaskDetail != null && !mTaskDetail.isConducted()) {
                mPresenter.signTask(mTaskDetail.getTaskId());
                mPresenter.getTaskList(true);
            }
        }
    };

    /**
     * Same as the WeChat receiver, but for the "sinaShare" broadcast. It relies on mTaskDetail
     * having been set earlier, for example by notify for the tapped row.
     */
    private BroadcastReceiver upateShareSina = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context , Intent intent) {
            if (Answers.getInstance() != null) {
                Answers.getInstance().logCustom(new CustomEvent("WeiboShare"));
            }
            if (mTaskDetail != null && !mTaskDetail.isConducted()) {
                mPresenter.signTask(mTaskDetail.getTaskId());
                mPresenter.getTaskList(true);
            }
        }
    };

    /**
     * Title-less dialog with a transparent window background so the custom layout draws its own
     * frame. The left button is hidden, and OK also stops the swipe-refresh spinner before
     * closing.
     */
    public void networkNotAvailableDialog(String message) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        // Include dialog.xml file
        dialog.setContentView(R.layout.custom_message_dialog);
        // Set Dialog Components
        TextView title = (TextView) dialog.findViewById(R.id.title),
                contentMessage = (TextView) dialog.findViewById(R.id.content),
                leftButton = (TextView) dialog.findViewById(R.id.left_btn),
                rightButton = (TextView) dialog.findViewById(R.id.right_btn);

        title.setText(getString(R.string.common_text_ERROR));
        contentMessage.setText(message);
        leftButton.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.common_text_OK));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeRefreshLayout.setRefreshing(false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same layout as the network dialog, showing the given text; OK only closes it.
     */
    private void appNotInstalled(String content) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        // Include dialog.xml file
        dialog.setContentView(R.layout.custom_message_dialog);
        // Set Dialog Components
        TextView title = (TextView) dialog.findViewById(R.id.title),
                contentMessage = (TextView) dialog.findViewById(R.id.content),
                leftButton = (TextView) dialog.findViewById(R.id.left_btn),
                rightButton = (TextView) dialog.findViewById(R.id.right_btn);

        title.setText(getString(R.string.common_text_ERROR));
        contentMessage.setText(content);
        leftButton.setVisibility(View.GONE);
        rightButton.setText(getResources().getString(R.string.common_text_OK));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Handles requests that WeChat starts. The two message commands show their numeric constant in
     * a toast, and every other type is ignored.
     */
    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Toast.makeText(getContext() , String.valueOf(ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) ,
                               Toast.LENGTH_LONG).show();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Toast.makeText(getContext() , String.valueOf(ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) ,
                               Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the WeChat result code to a short word and toasts it. Only ERR_OK logs the share and
     * signs mTaskDetail when it is not yet conducted. Unlike the broadcast path, it does not
     * reload the list.
     */
    @Override
    public void onResp(BaseResp resp) {
        String result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "Success";
                if (Answers.getInstance() != null) {
                    Answers.getInstance().logCustom(new CustomEvent("WechatShare"));
                }
                if (mTaskDetail != null && !mTaskDetail.isConducted()) {
                    mPresenter.signTask(mTaskDetail.getTaskId());
                }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "Cancel";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "Deny";
                break;
            default:
                result = "Unknow Error";
                break;
        }
        Toast.makeText(mActivity , result , Toast.LENGTH_SHORT).show();
    }

    /**
     * Compresses to PNG; the quality argument has no effect because PNG is lossless. The source is
     * recycled only after compression when asked. Closing a ByteArrayOutputStream does nothing,
     * but close declares IOException, so it is caught.
     */
    private static byte[] bitmapToByteArray(final Bitmap bmp, final boolean needRecycle) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try{
            output.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reloads 300 ms after the swipe, and only if the fragment was attached when the swipe
     * happened.
     */
    @Override
    public void onRefresh() {
        if (isAdded()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.getTaskList(true);
                }
            } , 300);
        }
    }

    /**
     * Adapter callback: data is unused, position indexes mTaskDetailList's list (the same order as
     * mTaskList, which showTaskList copied), and type picks the action. mTaskDetail is set first,
     * so later callbacks refer to the tapped row. The WeChat case then re-selects by URL, and the
     * Twitter, Facebook and Google+ success handlers choose tasks by URL themselves.
     */
    @Override
    public void notify(Object data ,int position ,String type) {
        mTaskDetail = mTaskDetailList.getTaskList().get(position);

        switch (type) {
            case "claimForReward": {
                if(!checkNetWork()) {
                    // Claims the reward for the tapped task with false; the ad and retry paths
                    // pass true.
                    mPresenter.getReward(mTaskDetailList.getTaskList().get(position).getTaskId(),false);
                }
                break;
            }
            case "wechatShare": {
                if(!checkNetWork()) {
                    List<TaskDetail> taskList = mTaskDetailList.getTaskList();
                    // Picks the last task whose left URL contains "wechat", replacing the tapped
                    // row chosen above.
                    for (TaskDetail tmpTaskDetail : taskList) {
                        if (tmpTaskDetail.getLeftUrl().contains("wechat")) {
                            mTaskDetail = tmpTaskDetail;
                        }
                    }
                    // true sends the share to the WeChat timeline.
                    weChatSharingMethod(true);
                }
                break;
            }
            case "facebookShare": {
                if(!checkNetWork()) {
                    faceBookSharing();
                }
                break;
            }
            case "twitterShare": {
                if(!checkNetWork()) {
                    twitterShare(false);
                }
                break;
            }
            case "sinaWeibo": {
                if(!checkNetWork()) {
                    sinaWeiboShare();
                }
                break;
            }
            case "googlePlus": {
                if(!checkNetWork()) {
                    googlePlusShare();
                }
                break;
            }
            case "appgoWeChat": {
                // No network check here, because this only opens an installed app and shows a
                // dialog.
                GoWeChat(mTaskDetail);
                break;
            }
            case "vungleAdAward": {
                // The reward for mTaskDetail is claimed in onAdEnd once the ad has been watched in
                // full.
                playAd();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The left URL must start with the package-id prefix; the text after it is treated as a
     * package name. If that name is WeChat, a dialog is shown whose OK signs the task and opens
     * WeChat. Any other installed package is launched directly, and nothing happens when it has no
     * launch intent. A missing package shows the WeChat-not-installed message.
     */
    private void GoWeChat(TaskDetail item) {
        if (this.isAdded()){
            // Get the PackageID Name
            String packageIDName= item.getLeftUrl();
            if (packageIDName.startsWith("calmenix://packageid/")) {
                packageIDName = packageIDName.substring("calmenix://packageid/".length(), packageIDName.length());
                PackageManager pm = mActivity.getPackageManager();
                try {
                    pm.getPackageInfo(packageIDName, PackageManager.GET_ACTIVITIES);
                    // WeChat gzh
                    if (packageIDName.equalsIgnoreCase("com.tencent.mm")) {
                        String content = mActivity.getString(R.string.Sharing_msg_go_WeChat_gzh);
                        this.showWeChatDialog(content,true,true);
                    } else {
                        Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(packageIDName);
                        if (launchIntent == null) {
                            return;
                        }
                        mActivity.startActivity(launchIntent);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    this.showWeChatDialog(mActivity.getString(R.string.Sharing_msg_WeChat_not_installed),false,false);
                } catch (Exception e) {
                    DorvodexLogger.debugAndSave("Unexpected exception caught : " + e.toString());
            }
        }
    }
  }

    /**
     * flag decides what OK does. If true, it signs mTaskDetail when not yet conducted, reloads,
     * closes and launches WeChat, doing nothing more when there is no launch intent. If false, it
     * only closes. showTitle shows or hides the title row.
     */
    private void showWeChatDialog(String content,final boolean flag,boolean showTitle) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        // Include dialog.xml file
        dialog.setContentView(R.layout.custom_message_dialog);
        // Set Dialog Components
        TextView title = (TextView) dialog.findViewById(R.id.title),
                contentMessage = (TextView) dialog.findViewById(R.id.content),
                leftButton = (TextView) dialog.findViewById(R.id.left_btn),
                rightButton = (TextView) dialog.findViewById(R.id.right_btn);
        title.setText(mActivity.getString(R.string.Payment_text_open_wechat));
        if (showTitle) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        contentMessage.setText(content);
        leftButton.setVisibility(View.GONE);
        rightButton.setText(mActivity.getString(R.string.common_text_OK));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag) {
                    if (mTaskDetail != null && !mTaskDetail.isConducted()) {
                        mPresenter.signTask(mTaskDetail.getTaskId());
                        mPresenter.getTaskList(true);
                    }
                    dialog.dismiss();
                    Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    if (launchIntent == null) {
                        return;
                    }
                    mActivity.startActivity(launchIntent);
                }else{
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Needs non-empty share text. It builds a Google API client with the Plus API and login scope
     * without connecting it here; connection happens in the RC_SIGN_IN branch of onActivityResult
     * or in onConnectionSuspended. It then launches the PlusShare intent with GOOGLE_PLUS_TAG.
     * ActivityNotFoundException, thrown when nothing handles the intent, shows a toast.
     */
    private void googlePlusShare(){
        if (!TextUtils.isEmpty(mShareMessage)) {
            try {
                String googlePlus = Constant.getSharedUrl("gplus");
                String shareMessage = mShareMessage + googlePlus;
                mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Plus.API)
                        .addScope(Plus.SCOPE_PLUS_LOGIN)
                        .build();

                Intent shareIntent = new PlusShare.Builder(mActivity)
                        .setType("text/plain")
                        .setText(shareMessage)
                        .setContentUrl(Uri.parse(googlePlus))
                        .getIntent();
                startActivityForResult(shareIntent, GOOGLE_PLUS_TAG);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, getString(R.string.Sharing_msg_google_plus_not_installed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook manager and the Twitter login button get each result first, so their
        // callbacks fire whatever the request code is.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if(mLoginButton != null) {
            mLoginButton.onActivityResult(requestCode, resultCode, data);
        }

        // Twitter app share finished with RESULT_OK: each unconducted task whose left URL contains
        // "twitter" is signed and the list is reloaded.
        if(requestCode == TWITTER_SHARE_TAG && resultCode == Activity.RESULT_OK){
            if (Answers.getInstance() != null) {
                Answers.getInstance().logCustom(new CustomEvent("TwitterShare"));
            }
            List<TaskDetail> taskList = mTaskDetailList.getTaskList();
            for(TaskDetail taskDetail : taskList){
                if(taskDetail.getLeftUrl().contains("twitter")){
                    if(!taskDetail.isConducted()){
                        mTaskDetail = taskDetail;
                        mPresenter.signTask(mTaskDetail.getTaskId());
                        mPresenter.getTaskList(true);
                    }
                }
            }
        } else if (requestCode == RC_SIGN_IN) {
            // A cancelled resolution clears the sign-in click. In every case the in-progress flag
            // is cleared so a later failure can be resolved again.
            if (resultCode != Activity.RESULT_OK) {
                mSignInClicked = false;
            }
            mIntentInProgress = false;
            // Connects only if a connection attempt is not already running.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }else if(requestCode == GOOGLE_PLUS_TAG && resultCode == Activity.RESULT_OK){
            if (Answers.getInstance() != null) {
                Answers.getInstance().logCustom(new CustomEvent("GooglePlusShare"));
            }
            List<TaskDetail> taskList = mTaskDetailList.getTaskList();
            for(TaskDetail taskDetail : taskList){
                // Google+ share finished with RESULT_OK: tasks whose left URL contains "gplus" and
                // that are unconducted are signed.
                if(taskDetail.getLeftUrl().contains("gplus")){
                    if(!taskDetail.isConducted()){
                        mTaskDetail = taskDetail;
                        mPresenter.signTask(mTaskDetail.getTaskId());
                        mPresenter.getTaskList(true);
                    }
                }
            }
        }
    }

    /**
     * setup presenter
     * @param presenter S-Presenter
     */
    @Override
    public void setPresenter(TaskDetailContract.Presenter presenter) {
        // Rejects null at once with a NullPointerException carrying "presenter is null", so a
        // missing presenter fails here rather than at first use.
        mPresenter = com.google.gdata.util.common.base.Preconditions.checkNotNull(presenter, "presenter is null");
    }

    /**
     * Show the description above the task list
     * @param titleDesc
     */
    @Override
    public void showTaskTopDesc(@NonNull String titleDesc) {
        // The presenter may call back after the view is destroyed; isAdded skips the update then.
        if (this.isAdded()) { mTaskDescription.setText(titleDesc); }
    }

    /**
     *  Update Tab if Array Task exists with data or not
     *  @param hide S-Hide Tag
     */
    @Override
    public void showNoTaskIcon(boolean hide) {
        // hide true means the list is empty: the list and description are hidden and the
        // empty-state container is shown.
        if (this.isAdded()) {
            if (hide) {
                mTaskDetialRecyclerview.setVisibility(View.GONE);
                mTaskDescription.setVisibility(View.GONE);
                mNoTaskListContainer.setVisibility(View.VISIBLE);
            } else {
                mTaskDetialRecyclerview.setVisibility(View.VISIBLE);
                mTaskDescription.setVisibility(View.VISIBLE);
                mNoTaskListContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showRefreshShow(boolean refreshState) {
        // Turns the swipe-refresh spinner on or off for the presenter while the fragment is
        // attached.
        if (this.isAdded()) { mSwipeRefreshLayout.setRefreshing(refreshState); }
    }

    /**
     * Display the list of tasks, replacing any current data.
     * @param taskList S-taskList interface inside the Activity
     */
    @Override
    public void showTaskList(@NonNull final TaskDetailList taskList) {
        // Replaces the shared list's contents and the share text, then sets up the adapter. It
        // creates the adapter if none exists, otherwise notifies it, and finally applies the
        // listener and the disabled and active colours from the response.
        if (this.isAdded()) {
            // check if [taskList] is null
            mTaskDetailList = Preconditions.checkNotNull(taskList, "taskList is null");

            mTaskList.clear();
            mTaskList.addAll(mTaskDetailList.getTaskList());
            mShareMessage = mTaskDetailList.getShare();

            if (mAdapter == null) {
                mAdapter = new TaskDetailAdapter(this.mActivity ,
                                                 (ArrayList<TaskDetail>) mTaskList ,
                                                 mPresenter);
                mTaskDetialRecyclerview.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }

            // notify it to refresh UI
            mAdapter.setListener(this);
            mAdapter.setDisableColor(taskList.getDisable());
            mAdapter.setEnableColor(taskList.getActive());
            // Notified again after the colours change, so every row is redrawn with them.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showShowDialog(@NonNull String result) {
        // Shows the non-cancelable reward dialog only while the fragment is attached.
        if (this.isAdded()) { createDialog(result); }
    }

    @Override
    public void onError(String result) {
        if (this.isAdded()) {
            // An empty or null message falls back to the generic internal-error text.
            if (!TextUtils.isEmpty(result)) {
                Toast.makeText(getActivity() ,
                               result ,
                               Toast.LENGTH_SHORT).show();
            } else {
                Toast message = Toast
                        .makeText(getActivity() ,
                                  getString(R.string.common_msg_internal_error) ,
                                  Toast.LENGTH_SHORT);
                message.show();
            }
        }
    }

    /**
     * Offers a retry that claims the reward for mTaskDetail again with true, the same flag used
     * after an ad.
     */
    @Override
    public void receiveAdRewardFail() {
        if (this.isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(mActivity.getResources().getString(R.string.reward_fail))
                    .setTitle(mActivity.getResources().getString(R.string.reward_title))
                    .setPositiveButton(mActivity.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(mTaskDetail != null){
                            int taskId = mTaskDetail.getTaskId();
                            mPresenter.getReward(taskId,true);
                        }
                    }
                }).create()
                 .show();
        }
    }

    /**
     * Show if view is in RID-MISMATCH status
     */
    @Override
    public void showRidNotMatch() {
        // Runs when the device has been removed from the account. It clears the saved preferences
        // through the activity, shows a toast, opens the login screen with deviceRemoved set to
        // "yes", and finishes with the home transition.
        if (this.isAdded()) {

            mActivity.resetSharePreFile();

            Toast.makeText(getActivity(),getString(R.string.common_msg_device_removed_from_account), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(),LoginActivity.class);
            intent.putExtra("deviceRemoved", "yes");
            startActivity(intent);
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.animation_enter_home,R.anim.animation_leave_home);
        }
    }


    @Override
    public void showRewardSuccess(@NonNull String msg) {
        // Success text is shown only when it is not empty and the fragment is attached.
        if (this.isAdded() && !TextUtils.isEmpty(msg)) {
            Toast.makeText(mActivity,
                    msg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the dialog data to the activity, which shows it, while this fragment is attached.
     */
    @Override public void showTaskDialog(@NonNull DialogInfo info) { if (this.isAdded()) { mActivity.showInterfaceDialog(info); } }

    /**
     * Non-cancelable, so only OK closes it. OK signs mTaskDetail and reloads the list before
     * closing.
     */
    private void createDialog(@NonNull String messageShow){
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        dialog.setContentView(R.layout.custom_message_dialog);
        dialog.setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.title),
                contentMessage = (TextView) dialog.findViewById(R.id.content),
                leftButton = (TextView) dialog.findViewById(R.id.left_btn),
                rightButton = (TextView) dialog.findViewById(R.id.right_btn);

        title.setText(getString(R.string.Payment_text_reward));
        contentMessage.setText(messageShow);
        leftButton.setVisibility(View.GONE);
        rightButton.setText(mActivity.getString(R.string.common_text_OK));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.signTask(mTaskDetail.getTaskId());
                mPresenter.getTaskList(true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Once connected, the sign-in click flag is cleared and the Google+ share intent is started
     * with request code 0, which onActivityResult handles as RC_SIGN_IN.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mSignInClicked = false;
        try {
            Intent shareIntent = new PlusShare.Builder(getContext())
                    .setType("text/plain")
                    .setText(mShareMessage)
                    .setContentUrl(Uri.parse(Constant.getSharedUrl("gplus")))
                    .getIntent();
            startActivityForResult(shareIntent, 0);
        } catch (ActivityNotFoundException e) {
            // The Google+ app is not installed
            Toast.makeText(getContext(), getString(R.string.Sharing_msg_google_plus_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects immediately after a suspension.
        mGoogleApiClient.connect();
    }

    /**
     * A failure with no resolution shows the Play Services error dialog. One with a resolution is
     * stored if no resolution is already running, and resolved at once only when mSignInClicked is
     * set.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (!connectionResult.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(),
                    getActivity(),0).show();
            return;
        }

        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = connectionResult;
            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
    }

    /**
     * Sets the in-progress flag before starting, so a failure callback arriving meanwhile does not
     * start another resolution. The resolution is started with RC_SIGN_IN on the host activity.
     */
    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(getActivity(), RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the
                // default
                // state and attempt to connect to get an updated
                // ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * The left button is set up and then hidden, so only the copy button shows. Copying logs the
     * share, closes the dialog, puts the "Local" link on the clipboard under the label "Copy ID"
     * when the service exists, and shows a toast 500px below the top. Any failure while building
     * the dialog is logged instead of thrown.
     */
    public void showCustomDialogMessage(String message){
        try {
            final Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            }

            dialog.setContentView(R.layout.custom_message_dialog);

            final TextView
                    title = (TextView) dialog.findViewById(R.id.title),
                    contentMessage = (TextView) dialog.findViewById(R.id.content),
                    leftButton = (TextView) dialog.findViewById(R.id.left_btn),
                    rightButton = (TextView) dialog.findViewById(R.id.right_btn);

            title.setText(getString(R.string.Sharing_dialog_custom_sharing_dialog_title));
            contentMessage.setText(message);

            leftButton.setText(getString(R.string.common_text_OK));
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            leftButton.setVisibility(View.GONE);
            rightButton.setText(getString(R.string.Sharing_dialog_custom_sharing_dialog_copy_button));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Answers.getInstance() != null) {
                        Answers.getInstance().logCustom(new CustomEvent("SocialShare"));
                    }
                    dialog.dismiss();
                    // copy id to clipboard
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    String sharedUrl = Constant.getSharedUrl("Local");
                    ClipData clip = ClipData.newPlainText("Copy ID", sharedUrl);
                    if (clipboard != null){
                        clipboard.setPrimaryClip(clip);
                    }

                    Toast id_copied = Toast.makeText(getContext(), getString(R.string.Sharing_dialog_custom_sharing_dialog_title), Toast.LENGTH_LONG);
                    id_copied.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0 , 500);
                    id_copied.show();
                }
            });

            dialog.show();
        } catch (Exception e){
            DorvodexLogger.debugAndSave("CustomDialog fail : " + e.getMessage());
        }
    }

    /**
     * Every callback ignores placements other than this fragment's reward placement. The three
     * callbacks that touch views or the presenter post to the UI thread through runOnUiThread.
     */
    private final VungleAdEventListener mVungleAdEventListener = new VungleAdEventListener() {
        @Override
        public void onAdEnd(@NonNull String placementReferenceId, boolean wasSuccessFulView, boolean wasCallToActionClicked) {
            if (placementReferenceId.equals("TASK_REWARD-3297039")) {
                DorvodexLogger.debugAndSave("VungleListener onAdEnd wasSuccessFulView: "
                        + wasSuccessFulView
                        + " is click play: "
                        + mUserHasClickPlayAd
                );
                // The reward is claimed only for a complete view that the user started. The flag
                // is cleared first, so a repeated onAdEnd cannot claim twice.
                if (wasSuccessFulView && mUserHasClickPlayAd) {
                    mUserHasClickPlayAd = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTaskDetail != null) {
                                int taskId = mTaskDetail.getTaskId();
                                DorvodexLogger.debugAndSave("VungleListener onAdEnd: 领取奖励");
                                mPresenter.getReward(taskId,true);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onAdStart(@NonNull String placementReferenceId) {
            if (placementReferenceId.equals("TASK_REWARD-3297039")) {
                DorvodexLogger.debugAndSave("VungleListener onAdStart");
                if (Answers.getInstance() != null) {
                    Answers.getInstance().logCustom(new CustomEvent("AD_Watch ").putCustomAttribute("Result ", "success"));
                }
            }
        }

        @Override
        public void onUnableToPlayAd(@NonNull String placementReferenceId, String reason) {
            if (placementReferenceId.equals("TASK_REWARD-3297039")) {
                DorvodexLogger.debugAndSave("VungleListener onUnableToPlayAd " + reason);
                mUserHasClickPlayAd = false;
                if (Answers.getInstance() != null) {
                   Answers.getInstance().logCustom(new CustomEvent("AD_Watch ").putCustomAttribute("Result ", "fail"));
                }
            }
        }

        @Override
        public void onAdAvailabilityUpdate(@NonNull String placementReferenceId, final boolean isAdAvailable) {
            if (placementReferenceId.equals("TASK_REWARD-3297039")) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean adPlayable = mVunglePub.isAdPlayable("TASK_REWARD-3297039");
                        DorvodexLogger.debugAndSave("VungleListener onAdAvailabilityUpdate: isAdAvailable " + isAdAvailable + " adPlayable: " + adPlayable);
                        if (mUserHasClickPlayAd && mLoadingAd.getVisibility() == View.VISIBLE) {
                            mLoadingAd.setVisibility(View.GONE);
                            if (adPlayable) {
                                mVunglePub.playAd("TASK_REWARD-3297039", adConfig);
                            } else {
                                Toast.makeText(mActivity,
                                        mActivity.getResources().getString(R.string.load_ad_fail),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                });
            }
        }
    };
}
