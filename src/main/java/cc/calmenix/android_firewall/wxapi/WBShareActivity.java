/*
 * Shares text and an optional image to Weibo after the user authorizes through the Weibo SDK's SSO
 * flow. onCreate reads the share text and task flag from the intent extras and picks the image: a
 * bundled drawable for task shares, otherwise a compressed copy of a saved share.png when one
 * exists. It then starts authorization, and a successful authorization builds and sends the share
 * message. The auth result comes back through onActivityResult and the share result through
 * onNewIntent. Every auth cancel or failure and every share outcome closes the activity with its
 * exit animation, and only a successful share also sends a local "sinaShare" broadcast.
 */
package cc.calmenix.android_firewall.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cc.calmenix.android_firewall.R;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;

import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class WBShareActivity extends AppCompatActivity implements WbAuthListener, WbShareCallback {
    private String mShareTitle;
    private String mShareMsg;
    private SsoHandler mSsoHandler;
    private WbShareHandler mWbShareHandler;
    /**
     * Image for the share; stays null when no saved image exists or compression fails, and
     * WeiboShare passes it to the image object either way.
     */
    private Bitmap mThumb;
    private boolean mIsTaskShare = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_activity);
        // Created before any authorize call and kept in a field, because onActivityResult must
        // hand the SSO result back to this same handler.
        mSsoHandler = new SsoHandler(WBShareActivity.this);

        // 创建微博分享接口实例
        mWbShareHandler = new WbShareHandler(this);
        // Registered here, before shareMessage or doResultIntent can be called on it.
        mWbShareHandler.registerApp();

        Bundle bundle = getIntent().getExtras();
        // With no extras, onCreate neither authorizes nor finishes.
        if (bundle != null) {
            mShareMsg = bundle.getString("wb_share_url");
            mShareTitle = bundle.getString("wb_share_title");
            mIsTaskShare = bundle.getBoolean("wb_is_task_share");

            // Both parts must be null or empty to quit; a title alone or a message alone is still
            // shared.
            if (TextUtils.isEmpty(mShareTitle) && TextUtils.isEmpty(mShareMsg)) {
                finishActivity();
                return;
            }

            if (mIsTaskShare) {
                // Task shares always use the bundled drawable and never read the saved file.
                mThumb = BitmapFactory.decodeResource(getResources(), R.drawable.share);
            } else {
                // The image is looked up as share.png in the image folder under the app's internal
                // files directory.
                final String path =getFilesDir().getAbsolutePath() + "/image";
                File imgFile = new File(path, "share.png");
                if (imgFile.exists()) {
                    // mThumb is filled in only when compression calls back, so authorization
                    // starts from those callbacks.
                    Luban.with(this)
                            .load(imgFile)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    mThumb = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    mSsoHandler.authorize(WBShareActivity.this);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A compression error drops the image but still goes on to
                                    // authorize, so the share is text only.
                                    mThumb = null;
                                    mSsoHandler.authorize(WBShareActivity.this);
                                }
                            }).launch();
                    // Skips the authorize call below; without this return, authorization would
                    // start a second time on top of the one made by a compression callback.
                    return;
                } else {
                    mThumb = null;
                }
            }
            mSsoHandler.authorize(WBShareActivity.this);
        }
    }

    @Override
    public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
        // The token is not kept; authorization only gates the share, which starts right away.
        WeiboShare();
        DorvodexLogger.debugAndSave("WB auth success");
    }

    @Override
    public void cancel() {
        DorvodexLogger.debugAndSave("WB auth cancel");
        // Ending here means nothing is shared after a cancelled authorization; failure below ends
        // the same way.
        finishActivity();
    }

    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
        DorvodexLogger.debugAndSave("WB auth fail");
        finishActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The Weibo client returns the share result as a new intent; the share handler reads it
        // and reports through the onWbShare callbacks below.
        mWbShareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 当 SSO 授权 Activity 退出时，该函数被调用。
        if (mSsoHandler != null) {
            // Without this forward, the SSO handler never reports, so none of onSuccess, cancel or
            // onFailure would run after the SSO activity closes.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void WeiboShare() {
        // 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject tj = new TextObject();
        // The two parts are joined with no separator, so "A" and "B" become "AB". If only one is
        // set, the other contributes nothing.
        tj.text = (mShareTitle == null ? "" : mShareTitle) + (mShareMsg == null ? "" : mShareMsg);
        weiboMessage.textObject = tj;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(mThumb);
        weiboMessage.imageObject = imageObject;
        // 发送请求消息到微博
        mWbShareHandler.shareMessage(weiboMessage, false);
    }

    @Override
    public void onWbShareSuccess() {
        DorvodexLogger.debugAndSave("WB share success");
        // Sent only on success, through LocalBroadcastManager, so only receivers in this app
        // process get the "sinaShare" action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("sinaShare"));
        finishActivity();
    }

    @Override
    public void onWbShareCancel() {
        DorvodexLogger.debugAndSave("WB share cancel");
        finishActivity();
    }

    @Override
    public void onWbShareFail() {
        DorvodexLogger.debugAndSave("WB share fail");
        finishActivity();
    }

    private void finishActivity() {
        finish();
        // Called right after finish so the custom exit animation replaces the default one.
        overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
    }

}
