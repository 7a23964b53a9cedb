/*
 * Hosts the in-app web page for the splash ad link inside the SplashWebView activity. onCreateView
 * binds the views, sets up the WebView and loads the URL from the "splash_web_url" extra, then
 * installs the toolbar as the action bar. At each page start a background request reads the URL's
 * headers; if a header value is the octet-stream type or the URL ends in ".apk", the link is
 * handed to an outside app and the WebView steps back. The back key walks the WebView history
 * before opening the home screen, and onDestroy tears the WebView down and unbinds.
 */
package net.dorvodex.android.dorvodex.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

public class SplashWebViewFragment extends Fragment {

    @BindView(R.id.splash_wb_view) WebView mSplashWebView;
    /**
     * Uses the progressBar id from the Google Play services resources, so the layout's bar must
     * carry that id.
     */
    @BindView(com.google.android.gms.R.id.progressBar) ProgressBar mProgressBar;
    @BindView(R.id.splash_toolbar) Toolbar mToolbar;

    private ActionBar mActionBar;

    /**
     * The cast in onCreateView requires the host activity to be SplashWebView.
     */
    private SplashWebView mActivity;

    Unbinder unbinder;

    /**
     * Compared without regard to case against the value of every response header, not just
     * Content-Type.
     */
    private String CONTENT_TYPE_DOWN = "application/octet-stream";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.splash_web_frag, container, false);
        unbinder = ButterKnife.bind(this, view);

        mActivity = (SplashWebView) getActivity();
        initWebView();
        initToolbar();

        return view;
    }

    private void initToolbar() {

        mActivity.setSupportActionBar(mToolbar);
        mActionBar = mActivity.getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // Put there by SplashFragment when the ad link starts with "http".
        String webUrl = getActivity().getIntent().getStringExtra("splash_web_url");
        WebSettings webSettings = mSplashWebView.getSettings();

        webSettings.setDomStorageEnabled(true);
        // 设置是否可以使用本地缓存
        if (DorvodexUtil.isNetworkConnected(getContext())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.common_msg_network_shutdown), Toast.LENGTH_SHORT).show();
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Wide viewport together with overview mode scales the page to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);    //设置支持缩放
        webSettings.setDisplayZoomControls(false);   //是否显示放大缩小按钮
        webSettings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21; compatibility mode lets some http resources
        // load on https pages.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 设置 Web 页面拦截
        mSplashWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Runs on the thread pool so that several page starts can be checked in parallel,
                // and the network request stays off the main thread.
                new  AsyncTask<Context, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Context... params) {

                        boolean isDown = false;
                        URLConnection conn = null;
                        try {
                            URL url2 = new URL(url);
                            // This is a separate request from the WebView's own, made only to read
                            // the response headers.
                            conn = url2.openConnection();
                            Map<String, List<String>> map = conn.getHeaderFields();
                            Set<String> set = map.keySet();
                            for (String aSet : set) {
                                //取下载资源的类型
                                String val = conn.getHeaderField(aSet);
                                if (CONTENT_TYPE_DOWN.equalsIgnoreCase(val)) {
                                    isDown = true;
                                    break;
                                }
                            }
                        }catch (IOException e){
                            // Any I/O failure counts as "not a download" and only the message is
                            // logged.
                            isDown = false;
                            DorvodexLogger.debugAndSave(e.getMessage());
                        } finally {
                            // Only HTTP connections are disconnected.
                            if (conn instanceof HttpURLConnection) {
                                ((HttpURLConnection) conn).disconnect();
                            }
                        }

                        return isDown;
                    }

                    @Override
                    protected void onPostExecute(Boolean isDown) {
                        super.onPostExecute(isDown);
                        // The result can arrive after the fragment is detached or after onDestroy
                        // nulled mSplashWebView, in which case it is dropped.
                        if (!isAdded() || getContext() == null || mSplashWebView == null) {
                            return;
                        }

                        if (url.endsWith(".apk") || isDown) {
                            // 如果打开网页链接是下载文件
                            Intent intentup = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                            // Checking resolveActivity first shows a toast instead of failing when
                            // no app can open the link.
                            if (intentup.resolveActivity(getContext().getPackageManager()) != null) {
                                getContext().startActivity(intentup);
                            } else {
                                Toast.makeText(getContext(), R.string.Not_Browser, Toast.LENGTH_SHORT).show();
                            }
                            // Steps back so the WebView leaves the download URL and shows the
                            // previous page again.
                            mSplashWebView.goBack();
                        }

                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getContext());

            }
        });

        // 禁止长获焦点
        mSplashWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mSplashWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (isAdded()) {
                    // 100 hides the bar; any other value shows it if hidden and updates the
                    // progress.
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        if (mProgressBar.getVisibility() == View.GONE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title can arrive before initToolbar has set mActionBar, hence the null
                // check.
                if (isAdded() && mActionBar != null) {
                    mActionBar.setTitle(title);
                }
            }
        });

        // Loaded after both clients are set, so the first page also goes through the header check
        // and progress updates.
        mSplashWebView.loadUrl(webUrl);

        // 设置返回键
        mSplashWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(isAdded()){
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back first walks the WebView history; with no history left it opens the
                        // home screen and finishes the host.
                        if (mSplashWebView.canGoBack()) {
                            mSplashWebView.goBack();
                            return true;
                        } else {
                            // 返回首页
                            startActivity(new Intent(getContext(), HomeActivity.class));
                            getActivity().finish();
                        }
                    }
                }
                // Other keys and key-up events fall through to the WebView's own handling.
                return false;
            }
        });

    }


    public static SplashWebViewFragment newInstance() {
        return new SplashWebViewFragment();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disables JavaScript, detaches the WebView from its parent before destroying it, and
        // nulls the field so a late header check sees null and stops.
        if (mSplashWebView != null) {
            mSplashWebView.getSettings().setJavaScriptEnabled(false);
            ViewGroup parent = (ViewGroup) mSplashWebView.getParent();
            if (parent != null) {
                parent.removeView(mSplashWebView);
            }
            mSplashWebView.removeAllViews();
            mSplashWebView.destroy();
            mSplashWebView = null;
        }
        // Unbinding afterwards clears the other bound fields too.
        unbinder.unbind();
    }

}
