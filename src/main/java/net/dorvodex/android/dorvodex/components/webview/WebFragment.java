/*
 * Hosts a web page inside a WebActivity and adds a floating share menu over it. onCreateView binds
 * the views first. initUI then reads the page URL and notification type from the activity's
 * intent, prepares a screenshot file and registers two local broadcast receivers. initToolbar sets
 * up the action bar and initWebView loads the URL. Each page start runs a WebTask that probes the
 * URL's headers and sends apk or octet-stream targets to an external viewer. The share buttons
 * capture the window as a bitmap and pass it, with the mUrl and mTitle kept current by the chrome
 * client, to WeChat, Weibo or Qzone; share results go to Answers under the notification type.
 */
package net.dorvodex.android.dorvodex.components.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.wxapi.WBShareActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

public class WebFragment extends Fragment {

    private WebActivity mWebActivity;

    /**
     * Starts as the intent extra and is replaced by the WebView's current URL whenever a page
     * title arrives, so shares point at the page actually shown rather than the first one loaded.
     */
    private String mUrl;

    /**
     * Image directory under the app's files dir, plus the single share.png inside it; the Weibo
     * and Qzone flows overwrite this one file on every share.
     */
    private String mPath;
    private File mTempFile;

    @BindView(R.id.components_web_view)
    ObservableWebView mWebView;

    private ActionBar mActionBar;
    @BindView(R.id.components_web_toolbar)
    Toolbar mToolbar;

    private String mTitle;

    /**
     * True while the four share buttons are expanded; setFabShow and setFabDismiss are the only
     * places that change it.
     */
    private boolean mFabIsShow = false;

    @BindView(R.id.fab_share_icon)
    FloatingActionButton mFabShareIcon;
    @BindView(R.id.fab_wx_share)
    FloatingActionButton mFabWxShare;
    @BindView(R.id.fab_friend_share)
    FloatingActionButton mFabFriendShare;
    @BindView(R.id.fab_wb_share)
    FloatingActionButton mFabWbShare;
    @BindView(R.id.fab_qq_space_share)
    FloatingActionButton mFabQqSpaceShare;

    /**
     * Both pairs load the same animation resources; separate instances let the main icon animate
     * on scroll while the four share buttons run their own open or close animation.
     */
    private Animation mFabOpen, mFabClose;
    private Animation mBottomFabOpen, mBottomFabClose;

    private Tencent mTencent;
    private QQShareListener mListener;

    /**
     * Scene sent to WeChat, kept so mShareWeChat can report it later: 0 from the wx button, 1 from
     * the friend button, which that receiver labels Moments.
     */
    private int SHARE_WE_CHAT_TYPE = 0;

    /**
     * A response header value equal to this, ignoring case, makes WebTask treat the URL as a
     * download.
     */
    private static String CONTENT_TYPE_DOWN = "application/octet-stream";

    @BindView(R.id.components_web_progress)
    ProgressBar mComponentsWebProgress;

    /**
     * Chooses the toolbar colour and names the Answers event for every share; when it is null or
     * empty no event is logged.
     */
    private String mNotifyShareType;

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.components_webview_fragment, container, false);
        // Binding must happen before initUI, which tints mToolbar and mFabShareIcon directly.
        unbinder =  ButterKnife.bind(this, view);

        // The host must be a WebActivity; any other activity makes this cast throw
        // ClassCastException.
        mWebActivity = (WebActivity) getActivity();

        // Order matters: initUI sets mUrl, which initWebView loads, and initToolbar sets
        // mActionBar, which the title callback reads.
        initUI();

        initToolbar();

        initWebView();

        return view;
    }

    private void initUI() {
        mFabOpen = AnimationUtils.loadAnimation(getContext(), R.anim.components_webview_fab_open);
        mFabClose = AnimationUtils.loadAnimation(getContext(), R.anim.components_webview_fab_close);
        mBottomFabOpen = AnimationUtils.loadAnimation(getContext(), R.anim.components_webview_fab_open);
        mBottomFabClose = AnimationUtils.loadAnimation(getContext(), R.anim.components_webview_fab_close);

        mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", mWebActivity.getApplicationContext());
        mListener = new QQShareListener();

        Intent intent = mWebActivity.getIntent();
        mUrl = intent.getStringExtra("components_web_url");
        mNotifyShareType = intent.getStringExtra("share_notify_type");

        mPath = mWebActivity.getFilesDir().getAbsolutePath() + "/image";
        mTempFile = new File(mPath, "share.png");


        // If the image directory can't be created the method returns here, so the toolbar
        // colouring and both receiver registrations below are skipped as well.
        File file= mTempFile.getParentFile();
        if  (!file.exists()) {
            boolean parents = file.mkdirs();
            if(!parents){
                return;
            }
        }

        // Clears a screenshot left over from an earlier share; the delete result is only logged.
        if (mTempFile.exists()) {
            boolean delete = mTempFile.delete();
            DorvodexLogger.debugAndSave("delete is success == " + delete);
        }

        // Matching ignores case; a null or unknown type keeps the layout's default colours.
        if ("PushMessage_Notification".equalsIgnoreCase(mNotifyShareType)) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(mWebActivity, R.color.msg_center_tool_bar));
            mFabShareIcon.setBackgroundTintList(ContextCompat.getColorStateList(mWebActivity, R.color.msg_center_tool_bar));
        } else if ("PushMessage_Recommend".equalsIgnoreCase(mNotifyShareType)) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(mWebActivity, R.color.msg_system_bg_color));
            mFabShareIcon.setBackgroundTintList(ContextCompat.getColorStateList(mWebActivity, R.color.msg_system_bg_color));
        } else if ("PushMessage_Activities".equalsIgnoreCase(mNotifyShareType)) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(mWebActivity, R.color.msg_activity_bg));
            mFabShareIcon.setBackgroundTintList(ContextCompat.getColorStateList(mWebActivity, R.color.msg_activity_bg));
        }

        // Both are unregistered in onDestroy; the WeChat and Weibo flows report success by sending
        // these actions.
        LocalBroadcastManager.getInstance(mWebActivity).registerReceiver(mShareWeChat, new IntentFilter("wechatShare"));
        LocalBroadcastManager.getInstance(mWebActivity).registerReceiver(mShareSinA, new IntentFilter("sinaShare"));
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Offline, the WebView serves cached copies, even stale ones, and goes to the network only
        // when nothing is cached.
        if (DorvodexUtil.isNetworkConnected(getContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.common_msg_network_shutdown), Toast.LENGTH_SHORT).show();
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // From API 21 mixed content is blocked by default; compatibility mode lets some insecure
        // subresources load on HTTPS pages.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Runs on every navigation, redirects included, so each URL gets its own probe;
                // the thread pool lets probes run in parallel instead of queueing on AsyncTask's
                // serial executor.
                WebTask task = new WebTask(url, mWebActivity, mWebView);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The callbacks can arrive after the fragment is detached, so views are only
                // touched while it is added.
                if (isAdded()) {
                    // At 100 the bar hides; a later navigation reporting, say, 10 makes it visible
                    // again and sets its progress to 10.
                    if (newProgress == 100) {
                        mComponentsWebProgress.setVisibility(View.GONE);
                    } else {
                        if (mComponentsWebProgress.getVisibility() == View.GONE) {
                            mComponentsWebProgress.setVisibility(View.VISIBLE);
                        }
                        mComponentsWebProgress.setProgress(newProgress);
                    }
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (isAdded()) {
                    mTitle = title;
                    // mActionBar stays null if the activity returned no support action bar, so the
                    // title is then kept only in mTitle.
                    if (mActionBar != null) {
                        mActionBar.setTitle(mTitle);
                    }
                    mUrl = view.getUrl();
                }
            }
        });

        mWebView.loadUrl(mUrl);

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (isAdded()) {
                    // Back steps through the WebView history first; at the first page the
                    // activity's backPage runs, and false is returned so the key event is not
                    // consumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        } else {
                            mWebActivity.backPage();
                        }
                    }
                }
                return false;
            }
        });

        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int dx, int dy) {
                // Positive dy hides the main icon and collapses the menu, negative dy shows it
                // again, and zero changes nothing. The visibility checks keep the animation from
                // replaying on every scroll event.
                if (dy > 0) {
                    if (mFabShareIcon.getVisibility() == View.VISIBLE) {
                        mFabShareIcon.startAnimation(mBottomFabClose);
                        mFabShareIcon.setVisibility(View.INVISIBLE);
                    }
                    if (mFabIsShow) {
                        setFabDismiss();
                    }
                    // Disabling the hidden icon stops an invisible button from toggling the menu.
                    mFabShareIcon.setEnabled(false);
                    mFabShareIcon.setClickable(false);
                } else if (dy < 0) {
                    if (mFabShareIcon.getVisibility() != View.VISIBLE) {
                        mFabShareIcon.startAnimation(mBottomFabOpen);
                        mFabShareIcon.setVisibility(View.VISIBLE);
                    }
                    mFabShareIcon.setEnabled(true);
                    mFabShareIcon.setClickable(true);
                }
            }
        });
    }

    /**
     * Collapses the menu: restores the share glyph, animates the four buttons out and disables
     * them so hidden buttons can't receive taps.
     */
    private void setFabDismiss() {
        mFabShareIcon.setImageDrawable(ContextCompat.getDrawable(mWebActivity, R.drawable.vector_drawable_share));
        mFabWxShare.startAnimation(mFabClose);
        mFabFriendShare.startAnimation(mFabClose);
        mFabWbShare.startAnimation(mFabClose);
        mFabQqSpaceShare.startAnimation(mFabClose);
        mFabWxShare.setClickable(false);
        mFabWxShare.setEnabled(false);
        mFabFriendShare.setClickable(false);
        mFabFriendShare.setEnabled(false);
        mFabWbShare.setClickable(false);
        mFabWbShare.setEnabled(false);
        mFabQqSpaceShare.setClickable(false);
        mFabQqSpaceShare.setEnabled(false);
        mFabIsShow = false;
    }

    private void initToolbar() {
        mWebActivity.setSupportActionBar(mToolbar);
        mActionBar = mWebActivity.getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The arguments bundle stays empty; the URL and notification type are read from the activity's
     * intent instead.
     */
    public static WebFragment newInstance() {
        Bundle args = new Bundle();
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every branch toggles the menu first. The four share buttons are enabled only while it is
     * expanded, so a share tap always collapses it before sharing.
     */
    @OnClick({R.id.fab_qq_space_share, R.id.fab_wb_share, R.id.fab_wx_share, R.id.fab_friend_share, R.id.fab_share_icon})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_wx_share:
                setFabIsVisible();
                SHARE_WE_CHAT_TYPE = 0;
                weChatSharingMethod(mUrl, SHARE_WE_CHAT_TYPE);
                break;
            case R.id.fab_friend_share:
                setFabIsVisible();
                SHARE_WE_CHAT_TYPE = 1;
                weChatSharingMethod(mUrl, SHARE_WE_CHAT_TYPE);
                break;
            case R.id.fab_wb_share:
                setFabIsVisible();
                // The screenshot is written first, but only URL and title travel in the intent to
                // WBShareActivity.
                saveImageToLocal();
                startToWB();
                break;
            case R.id.fab_qq_space_share:
                setFabIsVisible();
                saveImageToLocal();
                if (mTempFile.exists()) {
                    shareToQzone();
                }
                break;
            case R.id.fab_share_icon:
                setFabIsVisible();
                break;
            default:
                break;
        }
    }

    private void startToWB() {
        Intent intent = new Intent(getContext(), WBShareActivity.class);
        intent.putExtra("wb_share_url", mUrl);
        intent.putExtra("wb_share_title", mTitle);
        intent.putExtra("wb_is_task_share", false);
        startActivity(intent);
    }

    /**
     * Flips between the expanded and collapsed menu based on mFabIsShow.
     */
    private void setFabIsVisible() {
        if (!mFabIsShow) {
            setFabShow();
        } else {
            setFabDismiss();
        }
    }

    private void setFabShow() {
        mFabShareIcon.setImageDrawable(ContextCompat.getDrawable(mWebActivity, R.drawable.vector_drawable_close));
        mFabWxShare.startAnimation(mFabOpen);
        mFabFriendShare.startAnimation(mFabOpen);
        mFabWbShare.startAnimation(mFabOpen);
        mFabQqSpaceShare.startAnimation(mFabOpen);
        mFabWxShare.setClickable(true);
        mFabWxShare.setEnabled(true);
        mFabFriendShare.setClickable(true);
        mFabFriendShare.setEnabled(true);
        mFabWbShare.setClickable(true);
        mFabWbShare.setEnabled(true);
        mFabQqSpaceShare.setClickable(true);
        mFabQqSpaceShare.setEnabled(true);
        mFabIsShow = true;
    }

    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onDestroy()
    {
        // The WebView is detached from its parent before destroy and the field is nulled, so the
        // block runs once and later code sees null.
        if (mWebView != null)
        {
            mWebView.getSettings().setJavaScriptEnabled(false);
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if(parent != null){
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Receivers and bindings are released before the superclass call.
        LocalBroadcastManager.getInstance(mWebActivity).unregisterReceiver(mShareWeChat);
        LocalBroadcastManager.getInstance(mWebActivity).unregisterReceiver(mShareSinA);

        unbinder.unbind();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to the Tencent SDK; the extra handleResultData call runs only for
        // request code 10100 with result code 10104.
        Tencent.onActivityResultData(requestCode, resultCode, intent, mListener);
        if (requestCode == 10100 && resultCode == 10104) {
            Tencent.handleResultData(intent, mListener);
        }
    }

    /**
     * Feedback for the Qzone share. Success also logs an Answers event tagged Qzone when a
     * notification type is set, and errors show the SDK's own message.
     */
    private class QQShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            if (!TextUtils.isEmpty(mNotifyShareType)) {
                Answers.getInstance().logCustom(new CustomEvent(mNotifyShareType)
                        .putCustomAttribute("Share", "Qzone"));
            }
            Toast.makeText(mWebActivity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(mWebActivity, uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(mWebActivity, "取消分享", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends req_type 1 with title, target URL and a one-element imageUrl list naming share.png;
     * onClick calls this only when that file exists.
     */
    private void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mTitle);
        params.putString("targetUrl", mUrl);
        //分享的图片, 以ArrayList<String>的类型传入
        ArrayList<String> value = new ArrayList<>();
        value.add(mPath + "/share.png");
        params.putStringArrayList("imageUrl", value);

        mTencent.shareToQzone(getActivity(), params, mListener);
    }

    /**
     * Writes to the same file as mTempFile. If the write fails, the error is logged and the file
     * is deleted, so the Qzone share is skipped.
     */
    private void saveImageToLocal() {
        // This is the same path as mTempFile, so it clears the previous screenshot before the new
        // capture is written.
        File file = new File(mPath, "share.png");
        if (file.exists()) {
            boolean delete = file.delete();
            DorvodexLogger.debugAndSave("delete is success == " + delete);
        }
        Bitmap bitmap = captureScreen(mWebActivity);

        try {
            // PNG is lossless, so the quality value of 90 is ignored by the compressor.
            FileOutputStream out = new FileOutputStream(mTempFile);
            //bitmap 输出文件
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (java.io.IOException e) {
            DorvodexLogger.debugAndSave("save image failed: " + e.getMessage());
            boolean delete = mTempFile.delete();
            DorvodexLogger.debugAndSave("delete is success == " + delete);
        }
    }

    /**
     * Looks up the WeChat package, which throws NameNotFoundException when it is absent, then
     * sends a webpage message with the current title and a screen thumbnail. A new API object is
     * created and registered on every call.
     */
    private void weChatSharingMethod(@NonNull String url, int shareType) {
        PackageManager packageManager = mWebActivity.getPackageManager();
        try {
            packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);

            IWXAPI mWeChatAPI = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
            mWeChatAPI.registerApp("YOUR_WECHAT_APP_ID");
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
            msg.title = mTitle;

            Bitmap bitmap = captureScreen(mWebActivity);

            //压缩图片的大小
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
            // The full screenshot is no longer needed once scaled; the thumbnail itself is
            // recycled inside bitmapToByteArray.
            bitmap.recycle();
            msg.thumbData = bitmapToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = shareType;
            mWeChatAPI.sendReq(req);
        } catch (PackageManager.NameNotFoundException e) {
            appNotInstalled(getString(R.string.Sharing_msg_WeChat_not_installed));
        } catch (Exception e) {
            DorvodexLogger.debugAndSave("Unexpected Exception caught: " + e.toString());
        }
    }

    /**
     * Draws the whole decor view into a bitmap of its current size. RGB_565 uses two bytes per
     * pixel and no alpha, so 1080x1920 takes about 4.1 MB rather than 8.3 MB as ARGB_8888.
     */
    private Bitmap captureScreen(Activity context) {
        View cv = context.getWindow().getDecorView();
        //使用 PixelFormat.RGB_565
        final Bitmap bmp = Bitmap.createBitmap(cv.getWidth(), cv.getHeight(), Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bmp);
        cv.draw(canvas);
        return bmp;
    }

    /**
     * Recycling happens only after compress has read the pixels. Closing a ByteArrayOutputStream
     * has no effect, so the catch is not expected to run.
     */
    private static byte[] bitmapToByteArray(Bitmap bmp , boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Receives the sinaShare action and logs a weibo share under the notification type when one is
     * set.
     */
    private BroadcastReceiver mShareSinA = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DorvodexLogger.debugAndSave("微博分享成功");

            if (!TextUtils.isEmpty(mNotifyShareType)) {
                Answers.getInstance().logCustom(new CustomEvent(mNotifyShareType)
                        .putCustomAttribute("Share", "weibo"));
            }
        }
    };

    /**
     * Receives the wechatShare action. The label comes from SHARE_WE_CHAT_TYPE as last set by a
     * click, so it reflects the most recent WeChat button pressed.
     */
    private BroadcastReceiver mShareWeChat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DorvodexLogger.debugAndSave("微信分享成功");

            if (!TextUtils.isEmpty(mNotifyShareType)) {
                String share;
                if (SHARE_WE_CHAT_TYPE == 1) {
                    share = "Moments";
                } else {
                    share = "Wechat";
                }
                Answers.getInstance().logCustom(new CustomEvent(mNotifyShareType)
                        .putCustomAttribute("Share", share));
            }
        }
    };

    /**
     * Static, with weak references, so a slow header probe doesn't keep the activity or WebView
     * alive.
     */
    private static class WebTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<WebActivity> mActivityWeakReference;
        private WeakReference<ObservableWebView> mWebViewReference;

        private String mUrl;

        private WebTask(String url, WebActivity activity, ObservableWebView webView) {
            mUrl = url;

            mActivityWeakReference = new WeakReference<>(activity);
            mWebViewReference = new WeakReference<>(webView);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isDown = false;
            URLConnection conn = null;
            try {
                URL httpUrl = new URL(mUrl);
                conn = httpUrl.openConnection();
                // getHeaderFields performs the request; getHeaderField(key) returns the last value
                // for that key, so only that value is compared.
                Map<String, List<String>> headers = conn.getHeaderFields();
                Set<String> keys = headers.keySet();
                // The result is true if any header value matches; the else branch only resets to
                // false before a later key is checked.
                for (String key : keys) {
                    String val = conn.getHeaderField(key);
                    if (CONTENT_TYPE_DOWN.equalsIgnoreCase(val)) {
                        isDown = true;
                        break;
                    } else {
                        isDown = false;
                    }
                }
            } catch (Exception e) {
                DorvodexLogger.debugAndSave(e.getMessage());
            } finally {
                // Only HTTP connections have disconnect; other URLConnection types are left as
                // they are.
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            }
            return isDown;
        }

        @Override
        protected void onPostExecute(Boolean isDown) {
            super.onPostExecute(isDown);
            // If either reference was cleared, the activity or WebView is gone and the result is
            // dropped.
            WebActivity activity = mActivityWeakReference.get();
            ObservableWebView webView = mWebViewReference.get();
            if (activity != null && webView != null) {
                if (mUrl.endsWith(".apk") || isDown) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                    // Without an app able to view the URL, a toast is shown instead of starting
                    // the intent.
                    if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(browserIntent);
                    } else {
                        Toast.makeText(activity, R.string.Not_Browser, Toast.LENGTH_SHORT).show();
                    }
                    // The WebView goes back whether or not an external viewer was found.
                    webView.goBack();
                }
            }
        }
    }

    /**
     * Shows an error dialog with the given message and a single OK button that dismisses it.
     */
    private void appNotInstalled(String content) {
        final Dialog dialog = new Dialog(mWebActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            // The transparent background lets the custom layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.custom_message_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView contentMessage = (TextView) dialog.findViewById(R.id.content);
        TextView leftButton = (TextView) dialog.findViewById(R.id.left_btn);
        TextView rightButton = (TextView) dialog.findViewById(R.id.right_btn);

        title.setText(getString(R.string.common_text_ERROR));
        contentMessage.setText(content);

        // Only the right button is used, so the left one is hidden.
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
}
