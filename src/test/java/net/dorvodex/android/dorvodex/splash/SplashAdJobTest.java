package net.dorvodex.android.dorvodex.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.SplashInfo;
import net.dorvodex.android.dorvodex.data.source.SplashDataSource;
import net.dorvodex.android.dorvodex.data.source.SplashRepository;
import net.dorvodex.android.dorvodex.data.source.local.SplashLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SplashRemoteDataSource;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.home.domain.usecase.UpdateSplash;
import net.dorvodex.android.dorvodex.messagecenter.FreshAppState;
import net.dorvodex.android.dorvodex.purchase.StandInLogin;
import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/**
 * Home keeps the splash ad up to date from the stand-in (splash_window.htm, the picture to
 * files/splash/ad.png); the next starts show it for its count of starts, a tap opens its web page;
 * a server answer without a picture switches it off.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdJobTest {

    @Rule
    public final TestRule fresh = FreshAppState.eachTest();

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    private SplashInfo stored() {
        final SplashInfo[] info = new SplashInfo[1];
        SplashLocalDataSource.getInstance(mApp).getSplashInfoCallback(new SplashDataSource.LoadSplashInfoCallback() {
            @Override
            public void onSplashInfoLoaded(SplashInfo splashInfo) {
                info[0] = splashInfo;
            }

            @Override
            public void onFailed(int statusCode, String msg, JSONObject json) {
            }
        });
        return info[0];
    }

    private File picture() {
        return new File(mApp.getFilesDir(), "splash/ad.png");
    }

    /** A cold start: the splash shows the picture with the countdown; returns the screen. */
    private SplashActivity showAd() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView counter = splash.findViewById(R.id.tv_count);
        FreshAppState.waitFor("ad shown", () -> counter.length() > 0);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.fl_tv_count).getVisibility());
        assertTrue(counter.getText().toString(), counter.getText().toString().matches("[123] 跳过"));
        return splash;
    }

    @Test
    public void homeFetchesTheAdAndItShowsForItsCountOfStarts() throws Exception {
        StandInLogin.logIn(StandIns.shared(), mApp, "13800003101");
        // Home refreshes the ad on each resume: the answer, then the picture, then the settings
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        FreshAppState.waitFor("splash_window.htm stored", () -> stored() != null);
        home.pause().resume();
        FreshAppState.waitFor("picture", () -> SharePreFile.getBoolean(mApp, "is_show_splash_image", false));
        home.pause().resume();
        FreshAppState.waitFor("ad on", () -> SharePreFile.getBoolean(mApp, "is_enter_splash", false));
        assertEquals(3L, SharePreFile.getLong(mApp, "is_show_num", 0));
        assertTrue(picture().length() > 0);

        // 1st start: a tap on the picture opens its web page, which goes on to Home
        SplashActivity splash = showAd();
        splash.findViewById(R.id.ad_image).performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.vendor.example/static/offer.html", web.getStringExtra("splash_web_url"));
        SplashWebView page = Robolectric.buildActivity(SplashWebView.class, web).setup().get();
        page.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // 2nd and 3rd starts: the countdown ends on Home
        for (int i = 0; i < 2; i++) {
            splash = showAd();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(SharePreFile.getBoolean(mApp, "is_enter_splash", true));

        // 4th start: straight to Home
        SplashActivity plain = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(plain.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAnswerWithoutPictureSwitchesTheAdOff() throws Exception {
        Files.createDirectories(picture().getParentFile().toPath());
        Files.write(picture().toPath(), new byte[]{1, 2, 3});
        SharePreFile.putBoolean(mApp, "is_enter_splash", true);
        SharePreFile.putLong(mApp, "is_show_num", 2);
        SharePreFile.putString(mApp, "is_go_to_url", "https://m.vendor.example/static/offer.html");
        SplashInfo off = new SplashInfo();
        off.setProjectId(2);
        off.setDownUrl("");
        off.setDownUrlMd5("");
        off.setGotoUrl("");
        SplashLocalDataSource.getInstance(mApp).updateSplashData(off);

        SplashRepository repo = SplashRepository.getInstance(SplashLocalDataSource.getInstance(mApp),
                SplashRemoteDataSource.getInstance(mApp));
        UseCaseHandler.getInstance().execute(new UpdateSplash(mApp, repo), new UpdateSplash.RequestValues(),
                (UseCase.UseCaseCallBack<UpdateSplash.ResponseValue>) null);
        FreshAppState.waitFor("off", () -> !picture().exists());
        FreshAppState.waitFor("prefs", () -> !SharePreFile.getBoolean(mApp, "is_enter_splash", true));
        assertEquals(-1L, SharePreFile.getLong(mApp, "is_show_num", 0));
        assertEquals("", SharePreFile.getString(mApp, "is_go_to_url", "x"));
        assertEquals(null, stored());
    }
}
