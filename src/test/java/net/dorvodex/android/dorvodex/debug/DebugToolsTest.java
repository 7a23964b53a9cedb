package net.dorvodex.android.dorvodex.debug;

import static net.dorvodex.android.dorvodex.login.PhoneLoginSteps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.login.PhoneLoginSteps;
import net.dorvodex.android.dorvodex.settings.SettingsSwitchesTest;
import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/**
 * The debug screen, opened by fast taps on the login logo; its tabs show the network
 * info, a DNS answer of the stand-in DNS (native network-lib), the IPINFO answer of the stand-in
 * and a ping of the loopback address; its debug switch is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    private Application mApp;
    private ApiServer mApi;

    @Before
    public void freshInstall() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mApi = PhoneLoginSteps.freshInstall(mApp);
        SettingsSwitchesTest.clickable();
    }

    @Test
    public void sevenFastTapsOnTheLoginLogoOpenTheDebugScreen() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View logo = login.findViewById(R.id.imageView);
        for (int i = 0; i < 7; i++) {
            logo.performClick();
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void networkInfoIsShownAndTheDebugSwitchIsKept() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class).setup().get();
        View info = tab(screen, 0);
        assertEquals("可用", ((TextView) info.findViewById(R.id.is_able)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) info.findViewById(R.id.grate_way)).getText().toString());

        SwitchCompat debug = (SwitchCompat) screen.findViewById(R.id.switch1);
        debug.performClick();
        assertTrue(SharePreFile.getBoolean(mApp, "debug", false));
        DebugActivity again = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void theDnsTabShowsTheStandInsAnswer() throws Exception {
        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class).setup().get();
        View dns = tab(screen, 1);
        ((EditText) dns.findViewById(R.id.et_dns)).setText("127.0.0.1");
        dns.findViewById(R.id.bt_sure).performClick();
        TextView input = (TextView) dns.findViewById(R.id.textView8);
        assertTrue(input.getText().toString().contains("DNS: 127.0.0.1"));
        assertTrue(input.getText().toString().contains(Constant.HOST_API));

        dns.findViewById(R.id.button2).performClick();
        TextView result = (TextView) dns.findViewById(R.id.tv_dns_resolve_result);
        idleUntil("the DNS answer", () -> result.getText().toString().startsWith("域名解析的结果"));
        assertTrue(result.getText().toString(), result.getText().toString().contains("\n127.0.0.1\n"));
    }

    @Test
    public void theIpInfoTabShowsTheStandInsAnswer() throws Exception {
        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class).setup().get();
        View ip = tab(screen, 2);
        ((EditText) ip.findViewById(R.id.input_ip)).setText("127.0.0.1");
        ((EditText) ip.findViewById(R.id.input_port)).setText(String.valueOf(mApi.getInfoPort()));
        ((EditText) ip.findViewById(R.id.input_gid)).setText("10001");

        ip.findViewById(R.id.input_ok).performClick();
        TextView result = (TextView) ip.findViewById(R.id.result_info);
        idleUntil("the IPINFO answer", () -> result.getText().length() > 0);
        assertTrue(result.getText().toString(), result.getText().toString().contains("status=0"));
        assertTrue(result.getText().toString(), result.getText().toString().contains("sourceIP=2130706433"));
    }

    @Test
    public void thePingTabPingsTheLoopback() throws Exception {
        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class).setup().get();
        View ping = tab(screen, 3);
        ((EditText) ping.findViewById(R.id.et_host)).setText("127.0.0.1");
        ((EditText) ping.findViewById(R.id.et_count)).setText("1");

        ping.findViewById(R.id.bt_ping_start).performClick();
        TextView result = (TextView) ping.findViewById(R.id.tv_ping_result);
        idleUntil("the ping", () -> result.getText().toString().contains("ping结束"));
        assertTrue(result.getText().toString(), result.getText().toString().contains("ping结果 : success"));
    }

    /** Selects a tab and returns the view of its page. */
    private static View tab(DebugActivity screen, int position) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(position, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.debug_fl).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return page.getView();
    }
}
