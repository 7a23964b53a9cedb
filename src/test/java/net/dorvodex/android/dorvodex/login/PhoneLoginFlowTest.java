package net.dorvodex.android.dorvodex.login;

import static net.dorvodex.android.dorvodex.login.PhoneLoginSteps.CHINA;
import static net.dorvodex.android.dorvodex.login.PhoneLoginSteps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.countrieslist.CountriesListActivity;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.util.SharePreFile;
import net.dorvodex.android.dorvodex.verifycode.SecurityCodeView;
import net.dorvodex.android.dorvodex.verifycode.VerifyCodeActivity;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.StandInApplication;

/**
 * Log in with a phone number and the SMS code, against the
 * stand-in API; a wrong code and a too-short number are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class PhoneLoginFlowTest {

    private Application mApp;
    private ApiServer mApi;

    @Before
    public void freshInstall() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mApi = PhoneLoginSteps.freshInstall(mApp);
    }

    @Test
    public void phoneNumberPickerAndSmsCodeLeadToHome() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PhoneLoginSteps.layOut(login.getWindow().getDecorView(), false);
        assertEquals(mApp.getString(R.string.app_name), ((TextView) login.findViewById(R.id.app_name)).getText().toString());
        assertTrue("the country row shows", PhoneLoginSteps.onScreen(login.findViewById(R.id.text_choose_country))
                && ((TextView) login.findViewById(R.id.text_choose_country)).length() > 0);
        assertFalse("nothing to clear yet", login.findViewById(R.id.clear_input_text).isShown());
        pickChina(login);
        assertEquals("+86", ((TextView) login.findViewById(R.id.country_code)).getText().toString());

        ((EditText) login.findViewById(R.id.edit_phone_num)).setText("13800138000");
        login.findViewById(R.id.button_get_free_use).performClick();
        ShadowActivity shadow = shadowOf(login);
        Intent[] next = new Intent[1];
        idleUntil("the code screen", () -> (next[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(VerifyCodeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("13800138000", next[0].getStringExtra("phoneNum"));
        assertTrue(login.isFinishing());

        Activity code = Robolectric.buildActivity(VerifyCodeActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView countdown = (TextView) code.findViewById(R.id.tv_count_time);
        PhoneLoginSteps.layOut(code.getWindow().getDecorView(), false);
        assertTrue("the number and the countdown show under the code boxes",
                PhoneLoginSteps.onScreen(code.findViewById(R.id.show_phone)) && PhoneLoginSteps.onScreen(countdown));
        assertTrue(countdown.getText().toString().contains("60"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("one tick a second", countdown.getText().toString().contains("59"));
        PhoneLoginSteps.typeCode(code, mApi.lastSmsCode(CHINA, "13800138000"));
        idleUntil("Home", () -> (next[0] = shadowOf(code).getNextStartedActivity()) != null);

        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(SharePreFile.getBoolean(mApp, "from_login_in", false));
        assertFalse(SharePreFile.getBoolean(mApp, "account_had_remove", true));
        assertEquals("86", mApp.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getString("userCountryCode", null));
        assertEquals("13800138000", PhoneLoginSteps.storedAccount(mApp).getName());
        assertTrue(mApi.requestLog().contains("login.htm"));
    }

    @Test
    public void aWrongCodeShowsTheErrorAndClearsTheBoxes() throws Exception {
        Intent intent = PhoneLoginSteps.codeScreen(mApp, mApi, CHINA, "13800138001");
        Activity code = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        String wrong = "0000".equals(mApi.lastSmsCode(CHINA, "13800138001")) ? "1111" : "0000";

        SecurityCodeView boxes = PhoneLoginSteps.typeCode(code, wrong);
        idleUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());
        assertEquals("", boxes.getEditContent());
        assertNull(shadowOf(code).getNextStartedActivity());
        assertFalse(SharePreFile.getBoolean(mApp, "from_login_in", false));
    }

    @Test
    public void aNumberShorterThanTheCountryRuleIsNotSent() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pickChina(login);
        EditText phone = (EditText) login.findViewById(R.id.edit_phone_num);
        Button send = (Button) login.findViewById(R.id.button_get_free_use);
        int asked = mApi.requestLog().size();

        phone.setText("1380013800");
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse("10 digits are too few for China", send.isEnabled());
        Thread.sleep(300);
        assertEquals(asked, mApi.requestLog().size());

        phone.setText("13800138000");
        assertTrue(send.isEnabled());
    }

    @Test
    public void whenTheCountdownEndsTheHelpDialogResendsTheCode() throws Exception {
        Intent intent = PhoneLoginSteps.codeScreen(mApp, mApi, CHINA, "13800138002");
        Activity code = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        // freeze ticks of interval seconds each
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(
                (long) (intent.getIntExtra("freeze", 0) * intent.getDoubleExtra("interval", 0) + 60)));
        TextView help = (TextView) code.findViewById(R.id.tv_count_time);
        assertEquals("Verify code no receive help", help.getText().toString());
        ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class)[0].onClick(help);
        Dialog bottom = ShadowDialog.getLatestDialog();
        assertTrue(bottom.isShowing());
        PhoneLoginSteps.layOut(bottom.getWindow().getDecorView(), true);
        for (int row : new int[]{R.id.rl_resend, R.id.rl_client_help, R.id.rl_revise_phone, R.id.rl_wait_time}) {
            assertTrue("every row of the dialog shows", PhoneLoginSteps.onScreen(bottom.findViewById(row)));
        }
        int sent = Collections.frequency(mApi.requestLog(), "sendsms.htm");

        bottom.findViewById(R.id.rl_resend).performClick();

        idleUntil("the resent code", () -> "Verification code sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent + 1, Collections.frequency(mApi.requestLog(), "sendsms.htm"));
    }

    @Test
    public void aFailedSendOffersTheMoreSettingDialogsWhichTakeOnlyAnIpAddressAndAHostName() throws Exception {
        for (int i = 0; i < 5; i++) { // the stand-in's limit of codes per number
            PhoneLoginSteps.post(mApp, "sendsms.htm", new JSONObject().put("country", CHINA).put("phone", "13800138003"));
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pickChina(login);
        TextView failure = (TextView) login.findViewById(R.id.login_request_fail);
        assertEquals(View.INVISIBLE, failure.getVisibility());
        ((EditText) login.findViewById(R.id.edit_phone_num)).setText("13800138003");
        login.findViewById(R.id.button_get_free_use).performClick();
        idleUntil("the failure", () -> failure.getVisibility() == View.VISIBLE);
        assertEquals("too many codes for this number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.more_settings).getVisibility());

        ClickableSpan[] link = ((Spanned) failure.getText()).getSpans(0, failure.length(), ClickableSpan.class);
        link[0].onClick(failure);
        assertEquals(View.VISIBLE, login.findViewById(R.id.more_settings).getVisibility());
        String host = Constant.HOST_API;

        login.findViewById(R.id.network_set).performClick();
        Dialog dns = ShadowDialog.getLatestDialog();
        ((EditText) dns.findViewById(R.id.input_dns)).setText("dns.example");
        dns.findViewById(R.id.ok).performClick();
        assertEquals("Wrong IP address", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", SharePreFile.getString(mApp, "user_set_dns", null));

        login.findViewById(R.id.host_api_set).performClick();
        Dialog api = ShadowDialog.getLatestDialog();
        ((EditText) api.findViewById(R.id.input_dns)).setText("no host/name");
        api.findViewById(R.id.ok).performClick();
        assertEquals("Wrong server address", ShadowToast.getTextOfLatestToast());
        assertEquals(host, Constant.HOST_API);
    }

    /** Opens the picker from the country row and hands China back to the login screen. */
    private static void pickChina(Activity login) throws Exception {
        idleUntil("the default country", () ->
                ((TextView) login.findViewById(R.id.country_code)).getText().length() > 0);
        login.findViewById(R.id.text_choose_country).performClick();
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(CountriesListActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CountriesListActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.countries_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("cn".equalsIgnoreCase(((Countries) list.getAdapter().getItem(i)).getCountryPrefixName())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(login).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        PhoneLoginSteps.forgetStartedActivities(login.getApplication());
        idleUntil("the picked country", () ->
                "+86".equals(((TextView) login.findViewById(R.id.country_code)).getText().toString()));
    }
}
