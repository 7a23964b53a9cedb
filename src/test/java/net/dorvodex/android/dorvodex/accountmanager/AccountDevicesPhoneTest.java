package net.dorvodex.android.dorvodex.accountmanager;

import static net.dorvodex.android.dorvodex.login.PhoneLoginSteps.CHINA;
import static net.dorvodex.android.dorvodex.login.PhoneLoginSteps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.changephone.ChangePhoneActivity;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.cpverifycode.ChangeVerifyCodeActivity;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.login.PhoneLoginSteps;
import net.dorvodex.android.dorvodex.util.SharePreFile;
import net.dorvodex.android.dorvodex.verifycode.SecurityCodeView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.StandInApplication;

/**
 * The account screen of a logged-in user, removing a second device (which is logged
 * out on its next call) and changing the phone number with an SMS code, on the stand-in API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AccountDevicesPhoneTest {

    private Application mApp;
    private ApiServer mApi;

    @Before
    public void loggedIn() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mApi = PhoneLoginSteps.freshInstall(mApp);
    }

    @Test
    public void theAccountScreenShowsTheAccountAndCopiesTheDeviceId() throws Exception {
        PhoneLoginSteps.logIn(mApp, mApi, "13900000001");
        Activity screen = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        TextView phone = (TextView) screen.findViewById(R.id.user_phone_num);
        idleUntil("the account", () -> phone.getText().length() > 0);
        assertEquals("13900000001", phone.getText().toString());
        String gid = ((TextView) screen.findViewById(R.id.gid)).getText().toString();
        assertNotNull(mApi.device(Long.parseLong(gid)));

        screen.findViewById(R.id.gid_cop).performClick();

        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(gid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Device ID copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingASecondDeviceLogsThatDeviceOutOnItsNextCall() throws Exception {
        PhoneLoginSteps.logIn(mApp, mApi, "13900000002");
        // a second device logs in to the same account
        PhoneLoginSteps.post(mApp, "sendsms.htm", new JSONObject().put("country", CHINA).put("phone", "13900000002"));
        JSONObject other = PhoneLoginSteps.post(mApp, "login.htm", new JSONObject().put("gid", 0).put("rid", 0)
                .put("country", CHINA).put("phone", "13900000002").put("alias", "second phone")
                .put("code", mApi.lastSmsCode(CHINA, "13900000002")));
        long otherGid = other.getLong("gid");
        assertSame(mApi.device(otherGid).account, accountOfThisApp().account);

        AccountManagerActivity screen = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.refresh_device_RecyclerView);
        idleUntil("both devices", () -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView id = (TextView) list.getChildAt(i).findViewById(R.id.device_gid);
            if (id.getText().toString().endsWith(String.valueOf(otherGid))) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.delete_device).performClick();
        idleUntil("the removal", () -> "Device removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotSame(mApi.device(otherGid).account, accountOfThisApp().account);

        // the removed device's next call (a swipe on its device list): this app now holds its registration
        Account removed = new Account();
        removed.setGearId(String.valueOf(otherGid));
        removed.setRegId(other.getString("rid"));
        AccountLocalDataSource.getInstance(mApp).removeDevice(String.valueOf(accountOfThisApp().gid),
                new AccountDataSource.RemoveDeviceCallback() {
                    @Override
                    public void onDeviceRemoved() {
                    }

                    @Override
                    public void onRemoveFailed(int statusCode, String content, JSONObject info) {
                    }
                });
        repository().saveAccount(removed);
        PhoneLoginSteps.forgetStartedActivities(mApp);
        AccountManagerActivity again = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        ((AccountManagerFragment) again.getSupportFragmentManager().findFragmentById(R.id.account_manager_page))
                .onRefresh();
        Intent[] next = new Intent[1];
        idleUntil("the logout", () -> (next[0] = shadowOf(again).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("yes", next[0].getStringExtra("deviceRemoved"));
        assertFalse(SharePreFile.getBoolean(mApp, "from_login_in", true));
        Robolectric.buildActivity(LoginActivity.class, next[0]).setup();
        assertTrue(SharePreFile.getBoolean(mApp, "account_had_remove", false));
    }

    @Test
    public void thePhoneNumberChangesWithTheSmsCode() throws Exception {
        PhoneLoginSteps.logIn(mApp, mApi, "13900000003");
        Activity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        account.findViewById(R.id.phone_num_change).performClick();
        Intent change = shadowOf(account).getNextStartedActivityForResult().intent;
        PhoneLoginSteps.forgetStartedActivities(mApp);
        Activity changeScreen = Robolectric.buildActivity(ChangePhoneActivity.class, change).setup().get();
        idleUntil("the current country", () ->
                ((TextView) changeScreen.findViewById(R.id.country_code)).getText().length() > 0);
        ((EditText) changeScreen.findViewById(R.id.edit_phone_num)).setText("5550001");
        changeScreen.findViewById(R.id.button_get_free_use).performClick();
        Intent[] next = new Intent[1];
        idleUntil("the code screen", () -> (next[0] = shadowOf(changeScreen).getNextStartedActivity()) != null);
        assertEquals(ChangeVerifyCodeActivity.class.getName(), next[0].getComponent().getClassName());
        String country = next[0].getStringExtra("countryNum");

        Activity codeScreen = Robolectric.buildActivity(ChangeVerifyCodeActivity.class, next[0]).setup().get();
        PhoneLoginSteps.typeCode(codeScreen, mApi.lastSmsCode(country, "5550001"));
        idleUntil("the change", codeScreen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(codeScreen).getResultCode());
        assertEquals("Phone number changed", ShadowToast.getTextOfLatestToast());
        assertEquals("5550001", accountOfThisApp().account.phone);
        Intent menu = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(Constant.BROADCAST_FOR_SIDE_MENU, menu.getAction());
        assertEquals("5550001", menu.getStringExtra("phone"));
        // the result reaches the account screen through the change-phone screen, which it forwarded
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        shadowOf(account).receiveResult(change, Activity.RESULT_OK, new Intent());
        TextView phone = (TextView) account.findViewById(R.id.user_phone_num);
        idleUntil("the new number", () -> "5550001".equals(phone.getText().toString()));
    }

    @Test
    public void aWrongCodeLeavesThePhoneNumberAsItWas() throws Exception {
        PhoneLoginSteps.logIn(mApp, mApi, "13900000004");
        Intent intent = PhoneLoginSteps.codeScreen(mApp, mApi, "1", "5550002");
        intent.setClass(mApp, ChangeVerifyCodeActivity.class);
        Activity codeScreen = Robolectric.buildActivity(ChangeVerifyCodeActivity.class, intent).setup().get();
        String wrong = "0000".equals(mApi.lastSmsCode("1", "5550002")) ? "1111" : "0000";

        SecurityCodeView boxes = PhoneLoginSteps.typeCode(codeScreen, wrong);
        idleUntil("the error", () -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("", boxes.getEditContent());
        assertFalse(codeScreen.isFinishing());
        assertEquals("13900000004", accountOfThisApp().account.phone);
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
    }

    private AccountRepository repository() {
        return AccountRepository.getInstance(AccountRemoteDataSource.getInstance(mApp),
                AccountLocalDataSource.getInstance(mApp));
    }

    /** The stand-in device this app is registered as (by the gid the app stored). */
    private ApiServer.Device accountOfThisApp() {
        return mApi.device(Long.parseLong(PhoneLoginSteps.storedAccount(mApp).getGearId()));
    }
}
