/*
 * Shows a locally stored ad image with an optional countdown and then forwards to the home screen.
 * When the view is created it reads the link, the counter mode and the seconds from preferences
 * and loads files/splash/ad.png through Glide. A successful load marks the splash as shown, lowers
 * the stored show count and starts the countdown; a failed load or a missing file goes home
 * straight away. Tapping the image follows the stored link, and tapping the counter goes home when
 * it is clickable. mHandler drives the countdown and is emptied in onDestroyView so no tick runs
 * without a view.
 */
package net.dorvodex.android.dorvodex.splash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookSdk;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.SharePreFile;

public class SplashFragment extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView and cleared again by unbinder in onDestroyView.
     */
    @BindView(R.id.ad_image)  ImageView mImageView;
    @BindView(R.id.fl_tv_count)  FrameLayout mFlTvCount;
    @BindView(R.id.tv_count)  TextView mTvCount;
    @BindView(R.id.ll_tv_count)  LinearLayout mLlTvCount;

    /**
     * Empty means tapping the image does nothing.
     */
    private String mWebUrl = "";
    /**
     * Seconds still to show; replaced by the stored value in initLocalData and lowered by one each
     * tick.
     */
    private long mShowTime = -1;

    private Handler mHandler;
    /**
     * true shows only the number and makes the counter unclickable; false adds the skip label and
     * lets a tap go home.
     */
    private boolean mShowPass;

    Unbinder unbinder;

    /**
     * Memory and disk caching are both off, so each launch decodes the file afresh and a replaced
     * ad.png at the same path is picked up.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .priority(Priority.IMMEDIATE)
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.splash_frag, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Runs after binding because the Glide listener and showSplash both touch the bound views.
        initLocalData();
        return view;
    }


    /**
     * The counter only delivers a tap while clickable, which showSplash switches per tick
     * according to mShowPass.
     */
    @OnClick({R.id.ad_image, R.id.fl_tv_count})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_image:
                loadImageUrl();
                break;

            case R.id.fl_tv_count:
                startHomePage();
                break;
        }
    }


    private void loadImageUrl() {

        if (!TextUtils.isEmpty(mWebUrl)) {
            // A deep link is started only when some installed activity resolves it; otherwise
            // nothing happens and the countdown keeps running.
            if(mWebUrl.startsWith("dorvodex://")){
                PackageManager packageManager = getActivity().getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebUrl));
                List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);
                boolean isFindActivity = !resolveInfo.isEmpty();

                if(isFindActivity){
                    startActivity(intent);
                    // Finishing the host means back from the opened screen does not return to the
                    // splash.
                    getActivity().finish();
                }
            }else if(mWebUrl.startsWith("http")){
                Intent intent = new Intent(getContext(), SplashWebView.class);
                intent.putExtra("splash_web_url", mWebUrl);
                startActivity(intent);
                getActivity().finish();
            }else{
                DorvodexLogger.debugAndSave("广告页没有任何操作内容 ："+mWebUrl);
            }


        }
    }


    private void initLocalData() {
        mHandler = new Handler();
        mWebUrl = SharePreFile.getString(getContext(), "is_go_to_url", "");
        // 是否显示倒计时
        mShowPass = SharePreFile.getBoolean(getContext(), "is_show_pass", true);
        // 几秒后跳转
        mShowTime = SharePreFile.getLong(getContext(), "is_show_time", 0);
        // The ad image is expected in the "splash" folder under the app's private files directory.
        File file = new File(getContext().getApplicationContext().getFilesDir().getAbsolutePath() + "/splash", "ad.png");
        if (file.exists()) {
            Glide.with(getContext()).load(file)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // Returning false lets Glide still run its normal failure handling on
                            // the target after home has been started.
                            SharePreFile.putBoolean(getContext(), "is_show_splash", false);
                            startHomePage();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // Returning false below lets Glide put the drawable into mImageView as
                            // usual.
                            SharePreFile.putBoolean(getContext(), "is_show_splash", true);
                            // 减次数操作
                            saveSplashShowCount();
                            // 显示操作
                            showSplash();

                            return false;
                        }
                    })
                    .into(mImageView);

        } else {
            DorvodexLogger.debugAndSave("广告页图片文件不存在");
            SharePreFile.putBoolean(getContext(), "is_show_splash", false);
            startHomePage();
        }
    }

    /**
     * Counts down the stored number of remaining ad showings, e.g. 3 becomes 2; 1 becomes -1 and
     * turns "is_enter_splash" off so the next launch skips the splash. A stored 0 stays 0 and
     * leaves the flag alone, and a missing key or any negative value is written as -1 and also
     * turns the flag off.
     */
    private void saveSplashShowCount() {
        long showNum = SharePreFile.getLong(getContext(), "is_show_num", -1);

        if (showNum - 1 > 0) {
            SharePreFile.putLong(getContext(), "is_show_num", showNum - 1);
        } else if (showNum == 0) {
            SharePreFile.putLong(getContext(), "is_show_num", 0);
        } else {
            SharePreFile.putLong(getContext(), "is_show_num", -1);
            SharePreFile.putBoolean(getContext(), "is_enter_splash", false);
        }
    }


    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    /**
     * Posts the first tick at once; each tick shows mShowTime, lowers it and reposts itself after
     * 1000 ms. With 3 the counter reads 3, 2 and 1 at 0, 1 and 2 seconds, and at 3 seconds it is
     * hidden and home opens.
     */
    public void showSplash() {
        mLlTvCount.setAlpha(0.3f);

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // Ticks stop without reposting once the fragment is detached.
                if (isAdded()) {

                    if (mShowTime <= 0) {
                        mFlTvCount.setVisibility(View.GONE);
                        startHomePage();
                    } else {
                        mFlTvCount.setVisibility(View.VISIBLE);
                        if (mShowPass) {
                            mTvCount.setText(String.format(Locale.CHINA, "%d", mShowTime));
                            mFlTvCount.setClickable(false);
                        } else {
                            mTvCount.setText(String.format(Locale.CHINA, "%d 跳过", mShowTime));
                            mFlTvCount.setClickable(true);

                        }
                        --mShowTime;
                        mHandler.postDelayed(this, 1000);
                    }
                }
            }
        };
        // 开始倒计时
        mHandler.postDelayed(task, 0);
    }


    /**
     * Drops full screen before leaving, then opens home with CLEAR_TOP | SINGLE_TOP so an existing
     * home instance in the task is brought forward rather than stacked, plays the custom
     * transition and finishes the splash activity.
     */
    private void startHomePage() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Intent to_home = new Intent(FacebookSdk.getApplicationContext(), HomeActivity.class);
        to_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(to_home);
        getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        getActivity().finish();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // A null token removes every pending runnable, which ends the countdown loop.
        mHandler.removeCallbacksAndMessages(null);
    }
}
