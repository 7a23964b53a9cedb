/*
 * Syncs the splash ad with cached server settings and SharedPreferences flags. executeUseCase
 * loads SplashInfo from the repository. An empty download URL wipes the cached data, deletes the
 * local image and resets the flags. Otherwise the settings are copied into preferences when the
 * image is ready, or a download starts when the image is missing or its md5 has changed. The
 * method then decides whether the app enters the splash screen and, at most every 30 minutes, asks
 * the repository to update data with the current md5.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.SplashInfo;
import net.dorvodex.android.dorvodex.data.source.SplashDataSource;
import net.dorvodex.android.dorvodex.data.source.SplashRepository;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.json.JSONObject;

/**
 * Description: 广告页信息获取
 *
 *
 */

public class UpdateSplash extends UseCase<UpdateSplash.RequestValues,UpdateSplash.ResponseValue>{

    private SplashRepository mSplashRepository;
    private Context mContext;
    /**
     * md5 of the current download URL; it is kept across runs of one instance so the failure path
     * can pass the last known value, and it is empty before any successful load.
     */
    private String mDownUrlMd5 = "";

    //. 跳转到广告页
    private boolean isEnter = false;
    private String mUrl;
    /**
     * 30 minutes in milliseconds, the minimum gap between setUpdateData calls from the success
     * path.
     */
    private static final long CACHE_SPLASH_TIME = 1000 * 60 * 30;
    public UpdateSplash(@NonNull Context context, @NonNull SplashRepository splashRepository) {
        this.mSplashRepository = splashRepository;
        this.mContext = context;
        // Directory holding the cached image, which is read and written as ad.png inside it.
        mUrl = context.getFilesDir().getAbsolutePath() + "/splash";
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {



        // 获取本地缓存的数据
        mSplashRepository.getSplashInfoCallback(new SplashDataSource.LoadSplashInfoCallback() {
            @Override
            public void onSplashInfoLoaded(SplashInfo splashData) {
                            // 服务器配置的数据
                int showTime = splashData.getShowTime();
                int showNum = splashData.getShowNum();
                mDownUrlMd5 = splashData.getDownUrlMd5();

                String downUrl = splashData.getDownUrl();
                String gotoUrl = splashData.getGotoUrl();
                boolean showPass = splashData.isPass();
                final File pictureFile = new File(mUrl, "ad.png");

                // No download URL means no ad is configured; storing -1 in is_show_num makes the
                // check below set isEnter to false.
                if (TextUtils.isEmpty(downUrl)) {
                    mSplashRepository.clearSplashData();
                    isEnter = false;
                    if (pictureFile.exists()) {
                        boolean isDel = pictureFile.delete();
                        DorvodexLogger.debugNoSave("删除本地缓存的广告页图片 ："+isDel);
                    }
                    SharePreFile.putLong(mContext,"is_show_time",0);
                    SharePreFile.putBoolean(mContext, "is_show_pass", false);
                    SharePreFile.putString(mContext, "is_go_to_url", "");
                    SharePreFile.putLong(mContext, "is_show_num", -1);
                    SharePreFile.putBoolean(mContext,"is_enter_splash",false);
                }
                //. 是否需要显示广告图(第一次进入不显示广告页)
                boolean isDown = SharePreFile.getBoolean(mContext, "is_show_splash_image", false);
                // 本地缓存的广告页
                String saveMd5 = SharePreFile.getString(mContext, "is_show_splash_url_md5", "");

                // Runs only when the image exists and is_show_splash_image is set; it copies the
                // server settings into preferences and clears the flag, so the settings are copied
                // once each time the flag is set.
                if (pictureFile.exists() && isDown) { // 第一次进来 false 不显示
                    SharePreFile.putLong(mContext, "is_show_time", showTime);
                    SharePreFile.putBoolean(mContext, "is_show_pass", showPass);
                    SharePreFile.putString(mContext, "is_go_to_url", gotoUrl);
                    SharePreFile.putLong(mContext, "is_show_num", showNum);
                    SharePreFile.putString(mContext, "is_show_splash_url_md5", mDownUrlMd5);
                    SharePreFile.putBoolean(mContext, "is_show_splash_image", false);//. 不显示广告图的标识
                }
                else if ((!pictureFile.exists() || !saveMd5.equalsIgnoreCase(mDownUrlMd5))  // 本地文件是否存在（MD5比较）
                        && !TextUtils.isEmpty(downUrl)) { // 有图片地址
                    mSplashRepository.downPicture(mContext,downUrl);
                }
                long showImageNum = SharePreFile.getLong(mContext, "is_show_num", -1);
                // The splash is entered only with a non-negative remaining count and an existing
                // image; a count of 3 with ad.png present gives true, and a count of -1 gives
                // false.
                isEnter = !(showImageNum < 0 || !pictureFile.exists());

                DorvodexLogger.debugNoSave("splash","展示图片剩余的次数: ",showImageNum,", file exist:",pictureFile.exists(),", 是否进入广告页: ",isEnter);

                // 当时没有操作成功
                if (showImageNum > 0 && SharePreFile.getBoolean(mContext, "is_show_splash", false)) {
                    mSplashRepository.updateShowNum((int)showImageNum);
                    SharePreFile.putBoolean(mContext, "is_show_splash", false);
                }

                SharePreFile.putBoolean(mContext, "is_enter_splash", isEnter);//. 用于判断是否进入广告页
                if (Constant.SPLASH_CACHE_TIME + CACHE_SPLASH_TIME <  System.currentTimeMillis()) {
                    mSplashRepository.setUpdateData(mContext, mDownUrlMd5, false);
                    Constant.SPLASH_CACHE_TIME = System.currentTimeMillis();
                }

            }

            @Override
            public void onFailed(int failReason, String errMsg, JSONObject apiCode) {
                DorvodexLogger.debugAndSave(failReason,errMsg);
                // On failure the update is requested on every call with true, unlike the 30-minute
                // gate on the success path.
                mSplashRepository.setUpdateData(mContext, mDownUrlMd5, true);
            }
        });



    }

    public final static class RequestValues implements UseCase.RequestValues {

    }

    public final static class ResponseValue implements UseCase.ResponseValue {
    }


}
