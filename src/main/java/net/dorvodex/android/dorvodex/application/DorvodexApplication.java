/*
 * Starts the app process: installs multidex, then in onCreate sets up the notification channel,
 * crash reporting, Weibo sharing, Facebook, in-app messages, push and customer service. appInit
 * builds the repositories and an ApplicationPresenter, but only when the current process name
 * equals the package name. Custom push messages go from the Umeng handler to the main thread,
 * where showUmengNotify parses their JSON, asks the presenter whether the notice's timestamp
 * should be shown, and on yes bumps a per-type counter, posts a NotifyObj on EventBus, saves it
 * and may raise a system notification. mApplicationPresenter is the state shared between the init
 * path and that push path.
 */
package net.dorvodex.android.dorvodex.application;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.view.Surface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.FacebookSdk;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.inapp.InAppMessageManager;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import io.fabric.sdk.android.Fabric;

import java.util.Iterator;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.application.domain.usecase.NotifyRecentVersion;
import net.dorvodex.android.dorvodex.application.domain.usecase.RefreshHostAndDns;
import net.dorvodex.android.dorvodex.application.domain.usecase.SavePushNotify;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.data.source.local.IpListLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.NotifyCenterLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.IpListRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.NotifyCenterRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.messagecenter.domain.model.NotifyObj;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.SharePreFile;
import net.dorvodex.android.dorvodex.util.ShowNotify;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DorvodexApplication extends Application {

    /**
     * Set only by appInit in the main process; showUmengNotify reaches the use cases through it.
     */
    private ApplicationPresenter mApplicationPresenter;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support before onCreate runs, so classes from secondary dex files can
        // be loaded by everything that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is created first, before any code below can post a notification.
        ShowNotify.initNotifyChannel(getApplicationContext());
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        // 分享设置
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // appInit runs before umengPush, so in the main process the presenter exists before the
        // push handler that uses it is registered.
        appInit();
        umengPush();
        FacebookSdk.sdkInitialize(getApplicationContext());
        // 应用内通知
        InAppMessageManager mInAppMessageManager = InAppMessageManager.getInstance(this);
        mInAppMessageManager.setInAppMsgDebugMode(false);

        // Starts the customer-service SDK with the options built below and a Glide-backed image
        // loader.
        Unicorn.init(this, "YOUR_QIYU_APP_KEY", options(), new GlideImageLoader(this));
    }

    //友盟推送
    private void umengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        // 设置显示通知栏的通知最大个数
        mPushAgent.setDisplayNotificationNumber(10);
        // Registration reports back asynchronously; on success the device token is logged and
        // saved, and failures are ignored.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                DorvodexLogger.debugAndSave("友盟token : " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // A Handler on the main looper moves click tracking and notification handling onto
                // the main thread.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 手动统计自定义消息的点击
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        // msg.custom carries the JSON payload that showUmengNotify parses.
                        String custom = msg.custom;
                        showUmengNotify(custom);
                    }
                });
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
    }

    /**
     * Parses a custom push payload and, if the presenter confirms its timestamp, records and
     * displays it. Expected shape: top-level type, timestamp in seconds, image and url, plus zh
     * and en objects each holding title, content and link. A JSONException ends handling silently.
     */
    private void showUmengNotify(String custom) {
        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            JSONObject notify = new JSONObject(custom);
            // The opt getters return defaults instead of throwing for missing keys; a missing type
            // becomes 0, which matches none of the counters below.
            final int type = notify.optInt("type");
            // The payload gives seconds; multiplying by 1000 gives milliseconds, e.g. 12 becomes
            // 12000. A missing timestamp yields 0.
            final long timestamp = (long) notify.optLong("timestamp") * 1000;
            final String image = notify.optString("image");
            final String url = notify.optString("url");
            JSONObject jsonNotify;
            // A system language of zh, in any letter case, picks the zh block; every other
            // language falls back to en.
            if (DorvodexUtil.getLocalSystemLanguage(getApplicationContext()).equalsIgnoreCase("zh")) {
                jsonNotify = notify.optJSONObject("zh");
            } else {
                jsonNotify = notify.optJSONObject("en");
            }
            // Without the chosen language block there is nothing to show, so the message is
            // dropped without querying the presenter.
            if (jsonNotify == null) {
                return;
            }
            final String title = jsonNotify.optString("title");
            final String desc = jsonNotify.optString("content");
            final String link = jsonNotify.optString("link");
            // The decision whether to show is delegated to the NotifyRecentVersion use case, keyed
            // by the millisecond timestamp; this callback only runs if that use case succeeds.
            mApplicationPresenter.queryNotifyVersion(timestamp, new ApplicationContract.Presenter.QueryNotifyIsExistCallBack() {
                @Override
                public void isShow(boolean hasExist) {
                    if (hasExist) {
                        // Types 1, 2 and 3 each bump their own counter in Constant; any other type
                        // is still posted, saved and shown but counted nowhere.
                        if (type == 1) {
                            Constant.SCENES_NOTIFY_NUM++;
                        } else if (type == 2) {
                            Constant.ACTIVITY_NOTIFY_NUM++;
                        } else if (type == 3) {
                            Constant.SYSTEM_NOTIFY_NUM++;
                        }
                        NotifyObj notifyMsg = new NotifyObj();
                        notifyMsg.setTitle(title);
                        notifyMsg.setTimeStamp(timestamp);
                        notifyMsg.setType(type);
                        notifyMsg.setDesc(desc);
                        notifyMsg.setImgUrl(image);
                        notifyMsg.setUrl(url);
                        notifyMsg.setLink(link);
                        // Subscribers on the default EventBus receive the notice before it is
                        // saved or shown.
                        EventBus.getDefault().post(notifyMsg);
                        // 保存消息
                        mApplicationPresenter.savePushNotify(title, type, desc, timestamp, url, image, link);
                        // The UmengNotifyShow preference defaults to true, so notifications appear
                        // until that key is stored as false; the notice is still posted and saved
                        // either way.
                        boolean show = SharePreFile.getBoolean(getApplicationContext(), "UmengNotifyShow", true);
                        if (show) {
                            Notification notification = ShowNotify.showUmengNotify(getApplicationContext(), type, title, desc);
                            // The current time in milliseconds, cast to int, serves as the
                            // notification id, so separate notices normally get separate ids
                            // instead of replacing each other.
                            if (mNotificationManager != null)
                                mNotificationManager.notify((int) System.currentTimeMillis(), notification);
                        }
                    }
                }
            });
        } catch (JSONException e) {
        }

    }

    /**
     * Finds the name of the process with this pid among the running app processes and does the
     * full setup only when it matches the package name, the default name of the main process. If
     * the ActivityManager or the process list is null, nothing here runs and mApplicationPresenter
     * stays unset.
     */
    private void appInit() {
        boolean ignore;
        int pid = android.os.Process.myPid();
        String currentProcessName = "";
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> processIterator = runningAppProcesses.iterator();

                // Scans every entry; the last one with this pid sets currentProcessName, which
                // stays empty if none matches.
                while (processIterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo appProcess = processIterator.next();
                    if (appProcess.pid == pid) {
                        currentProcessName = appProcess.processName;
                    }
                }

                // 只在主进程中初始化
                if (!this.getPackageName().equalsIgnoreCase(currentProcessName)) {
                    ignore = true;
                } else {
                    ignore = false;
                }

                DorvodexLogger.debugNoSave("App", "AppInit pid:", android.os.Process.myPid(), "uid:", android.os.Process.myUid(), "ignore:", ignore);
                if (!ignore) {
                    // Vungle initialization reports back asynchronously; both outcomes are only
                    // logged.
                    VunglePub.getInstance().init(this, "YOUR_VUNGLE_APP_ID", new String[]{"TASK_REWARD-3297039"}, new VungleInitListener() {
                        @Override
                        public void onSuccess() {
                            DorvodexLogger.debugAndSave("Vungle init success");
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            DorvodexLogger.debugAndSave("Vungle init failure " + throwable.getMessage());
                        }
                    });

                    // The logger is initialized before the version line below is written with
                    // debugAndSave.
                    DorvodexLogger.init(this.getApplicationContext());
                    try {
                        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        DorvodexLogger.debugAndSave("App version: " + (version));
                    } catch (PackageManager.NameNotFoundException e) {
                        DorvodexLogger.debugAndSave(e.toString());
                    } catch (Exception e) {
                        DorvodexLogger.debugAndSave("Unexpected Exception caught: " + e.toString());
                    }

                    // Each repository comes from getInstance with its local and remote sources;
                    // IpListRepository and SettingsRepository take the remote source first, while
                    // NotifyCenterRepository takes the local one first.
                    NotifyCenterRepository notifyRepository = NotifyCenterRepository.getInstance(NotifyCenterLocalDataSource.getINSTANCE(getApplicationContext()), NotifyCenterRemoteDataSource.getINSTANCE(getApplicationContext()));
                    IpListRepository ipListRepository = IpListRepository.getInstance(IpListRemoteDataSource.getInstance(getApplicationContext()), IpListLocalDataSource.getInstance(getApplicationContext()));
                    SettingsRepository settingsRepository = SettingsRepository.getInstance(SettingsRemoteDataSource.getInstance(getApplicationContext())
                            , SettingsLocalDataSource.getInstance(getApplicationContext()));
                    // NotifyRecentVersion and SavePushNotify share one NotifyCenterRepository; the
                    // presenter runs all three use cases through the UseCaseHandler singleton.
                    mApplicationPresenter = new ApplicationPresenter(
                            UseCaseHandler.getInstance(), new NotifyRecentVersion(notifyRepository),
                            new RefreshHostAndDns(ipListRepository, settingsRepository), new SavePushNotify(notifyRepository));
                    // The host and DNS refresh starts once per main-process launch, right after
                    // the presenter exists.
                    mApplicationPresenter.setHostDnsIp(this.getApplicationContext());
                }
            }
        }
    }

    /**
     * Builds the customer-service SDK options: status-bar notifications use HomeActivity as their
     * entrance, the UI orientation field is set to Surface.ROTATION_0, and a default
     * SavePowerConfig is supplied.
     */
    private YSFOptions options() {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig.notificationEntrance = HomeActivity.class;
        options.uiCustomization = new UICustomization();
        options.uiCustomization.screenOrientation = Surface.ROTATION_0;
        options.savePowerConfig = new SavePowerConfig();
        return options;
    }


    /**
     * Lets the customer-service SDK load images through Glide; only the asynchronous path produces
     * bitmaps.
     */
    private class GlideImageLoader implements UnicornImageLoader {

        private Context context;

        private GlideImageLoader(Context context) {
            // Keeps the application context so the loader never holds on to an activity.
            this.context = context.getApplicationContext();
        }

        @Override
        @Nullable
        public Bitmap loadImageSync(String uri, int width, int height) {
            // Every synchronous request returns null, so callers get images only through
            // loadImage.
            return null;
        }

        @Override
        public void loadImage(final String uri, int width, int height, final ImageLoaderListener listener) {
            // Glide decodes the uri as a bitmap and reports the outcome to the SimpleTarget, which
            // relays it to the listener.
            Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Successful loads reach the listener here. A null listener is
                            // skipped.
                            if (listener != null) {
                                listener.onLoadComplete(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            if (listener != null) {
                                // The failure is reported as an Exception whose message ends with
                                // the requested uri; a null listener is skipped.
                                listener.onLoadFailed(new Exception("Image load failed: " + uri));
                            }
                        }
                    });
        }
    }
}
