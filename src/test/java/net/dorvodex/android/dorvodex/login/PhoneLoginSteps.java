package net.dorvodex.android.dorvodex.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cc.calmenix.android_firewall.R;

import com.facebook.FacebookSdk;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.IpListDataSource;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.IpListLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.IpListRemoteDataSource;
import net.dorvodex.android.dorvodex.network.HttpCallback;
import net.dorvodex.android.dorvodex.network.HttpClient;
import net.dorvodex.android.dorvodex.util.SharePreFile;
import net.dorvodex.android.dorvodex.verifycode.SecurityCodeView;
import net.dorvodex.android.dorvodex.verifycode.VerifyCodeActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.List;

import standin.ApiServer;
import standin.StandIns;

/**
 * Steps the login and account tests share (not a test): a fresh install pointed at the stand-ins,
 * waiting for the app's background use cases, and a login through the SMS code screen.
 */
public final class PhoneLoginSteps {

    /** Country number of China in assets/country.json (dial code 86); the app sends it as "country". */
    public static final String CHINA = "7";

    private PhoneLoginSteps() {
    }

    /**
     * A fresh install: the app's account singletons (which outlive one test in the sandbox) are
     * dropped, the resolver is pointed at the stand-in DNS and the API host resolved, as the
     * application's start-up does.
     */
    public static ApiServer freshInstall(Application app) throws Exception {
        for (String name : new String[]{
                "net.dorvodex.android.dorvodex.data.source.AccountRepository",
                "net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource",
                "net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource",
                "net.dorvodex.android.dorvodex.data.source.SettingsRepository",
                "net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource",
                "net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource",
                "net.dorvodex.android.dorvodex.data.source.local.DbManager"}) {
            Field f = Class.forName(name).getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(app);
        }
        ApiServer api = StandIns.shared();
        StandIns.sharedDns();
        SharePreFile.putString(app, "user_set_dns", "127.0.0.1");
        IpListRepository ips = IpListRepository.getInstance(
                IpListRemoteDataSource.getInstance(app), IpListLocalDataSource.getInstance(app));
        final boolean[] resolved = new boolean[1];
        // the app's own refresh (started by onCreate) may clear the forced refresh in between and
        // leave this lookup to a cache it has not written yet: then it is asked again
        for (int attempt = 0; attempt < 3 && !resolved[0]; attempt++) {
            ips.forceRefresh();
            ips.loadHostIpList("127.0.0.1", Constant.HOST_API, new IpListDataSource.LoadHostIpListCallBack() {
                @Override
                public void onSuccessLoadIpList(String hostname, List<String> ipList) {
                    resolved[0] = ipList.contains("127.0.0.1");
                }

                @Override
                public void onFailedLoadIpList(int errorCode, String msg, String hostname, List<String> ipList) {
                }
            });
        }
        assertTrue("API host resolved by the stand-in DNS", resolved[0]);
        return api;
    }

    /** Runs the main looper until the condition holds (the use cases answer on it from their threads). */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long start = System.currentTimeMillis();
        long deadline = start + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                System.out.println("waited " + (System.currentTimeMillis() - start) + " ms for " + what);
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for: " + what);
    }

    /** Posts to a page of the API through the app's HttpClient, as another device would. */
    public static JSONObject post(Application app, String page, JSONObject body) throws InterruptedException {
        final JSONObject[] answer = new JSONObject[1];
        final CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance(app).postJson(page, body, new HttpCallback.JsonCallback() {
            @Override
            public void onResponse(JSONObject json) {
                answer[0] = json;
                done.countDown();
            }

            @Override
            public void onFailure(int code, Exception e) {
                done.countDown();
            }
        });
        assertTrue("no answer from " + page, done.await(20, TimeUnit.SECONDS));
        assertNotNull("request failed: " + page, answer[0]);
        return answer[0];
    }

    /** The SMS code screen as the phone number screen opens it after sendsms.htm answered. */
    public static Intent codeScreen(Application app, ApiServer api, String countryNum, String phone)
            throws Exception {
        JSONObject sent = post(app, "sendsms.htm", new JSONObject().put("country", countryNum).put("phone", phone));
        Intent intent = new Intent(app, VerifyCodeActivity.class);
        intent.putExtra("freeze", sent.optInt("freeze"));
        intent.putExtra("remain", sent.optInt("remain"));
        intent.putExtra("countryNum", countryNum);
        intent.putExtra("phoneNum", phone);
        intent.putExtra("interval", sent.optDouble("interval"));
        intent.putExtra("countryCode", "86");
        return intent;
    }

    /** Types a code into the code boxes of a screen. */
    public static SecurityCodeView typeCode(android.app.Activity screen, String code) {
        SecurityCodeView boxes = (SecurityCodeView) screen.findViewById(R.id.securityCodeView);
        ((EditText) boxes.getChildAt(1)).setText(code);
        return boxes;
    }

    /** Logs the app in with the code the stand-in "sent"; returns when Home is opened. */
    public static void logIn(Application app, ApiServer api, String phone) throws Exception {
        VerifyCodeActivity screen = Robolectric.buildActivity(VerifyCodeActivity.class,
                codeScreen(app, api, CHINA, phone)).setup().get();
        typeCode(screen, api.lastSmsCode(CHINA, phone));
        idleUntil("login", () -> SharePreFile.getBoolean(app, "from_login_in", false));
        forgetStartedActivities(app);
    }

    /** Lays a window out as a 360x640 dp phone screen shows it (a dialog's window wraps its height). */
    public static void layOut(View window, boolean wrapHeight) {
        int dp = Math.round(window.getResources().getDisplayMetrics().density);
        window.measure(View.MeasureSpec.makeMeasureSpec(360 * dp, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640 * dp, wrapHeight ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
    }

    /** After layOut: whether the view shows inside the 640 dp screen (visible, with a height). */
    public static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getHeight() > 0
                && at[1] + view.getHeight() <= 640 * view.getResources().getDisplayMetrics().density;
    }

    /** The account the app stored (its local data source answers at once), or null. */
    public static Account storedAccount(Application app) {
        final Account[] stored = new Account[1];
        AccountLocalDataSource.getInstance(app).loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(Account account, DialogInfo dialogInfo) {
                stored[0] = account;
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, JSONObject json) {
            }

            @Override
            public void onRidNotMatch() {
            }
        });
        return stored[0];
    }

    /** Started activities are recorded for the whole app: drops those seen so far. */
    public static void forgetStartedActivities(Application app) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // dropped
        }
    }
}
