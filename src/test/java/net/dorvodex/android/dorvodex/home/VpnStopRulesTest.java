package net.dorvodex.android.dorvodex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import hostshadows.ShadowOwnServices;

import java.time.Duration;

import net.dorvodex.android.dorvodex.purchase.StandInLogin;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.ControllerService;
import net.dorvodex.android.dorvodex.service.VpnConnectionService;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.service.VpnStopReason;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import standin.ApiServer;
import standin.StandIns;

/**
 * Why the VPN stopped and what follows: the stop reason the connector reports
 * becomes Home's status text; a failed attempt is reported with back_info.htm (not when the traffic
 * is used up); a stop that ends the service (traffic used up) is not retried, another one is
 * retried by ControllerService after 3 s,
 * and a network change stops the tunnel, which then comes back by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnStopRulesTest {

    private Application mApp;
    private ApiServer.Device mDevice;

    @Before
    public void logIn() throws Exception {
        ApiServer api = StandIns.shared();
        mApp = RuntimeEnvironment.getApplication();
        VpnTestSupport.freshProcess();
        mDevice = StandInLogin.logIn(api, mApp, "13800001203");
        // the user gave VPN consent earlier
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void stopWhatIsLeft() throws Exception {
        VpnTestSupport.stopVpn();
        VpnTestSupport.endButtonAnimations();
    }

    @Test
    public void stopReasonsAreShownReportedAndDecideTheReconnect() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final TextView quota = home.findViewById(R.id.data_qouta_value);
        final TextView status = home.findViewById(R.id.status_textView);
        VpnTestSupport.waitFor("home with its controller service", () -> quota.getText().length() > 0
                && ShadowOwnServices.running(ControllerService.class) != null);
        final Connector connector = Connector.getInstance(mApp);
        final int reports = mDevice.connectionReports.size();

        // traffic used up while connecting: shown, not reported (code 202 is never sent), not retried
        connector.onConnecting();
        connector.onDisconnected(VpnStopReason.VPN_TRAFFIC_EXHAUST);
        assertEquals(mApp.getString(R.string.StatusLabel_error_AUTH_FLOW_EXHAUST), status.getText().toString());
        VpnTestSupport.idleFor(Duration.ofSeconds(30));
        assertNull(ShadowOwnServices.running(VpnConnectionService.class));

        // another user online while connecting: shown, reported with back_info.htm, and
        // ControllerService starts the VPN again after 3 s
        connector.onConnecting();
        connector.onDisconnected(VpnStopReason.AUTH_USER_ONLINE);
        assertEquals(mApp.getString(R.string.StatusLabel_error_AUTH_USER_ONLINE), status.getText().toString());
        VpnTestSupport.waitFor("failure report", () -> mDevice.connectionReports.size() > reports);
        assertEquals(reports + 1, mDevice.connectionReports.size());
        assertEquals(104, mDevice.connectionReports.get(reports).getInt("code"));
        VpnTestSupport.idleFor(Duration.ofSeconds(3));
        VpnTestSupport.waitFor("reconnected", () -> connector.vpnState() == VpnState.CONNECTED);

        // a network change stops the tunnel (after 2 s) and it comes back by itself
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        VpnTestSupport.idleFor(Duration.ofSeconds(2));
        VpnTestSupport.waitFor("stopped on the network change", () -> connector.vpnState() != VpnState.CONNECTED);
        VpnTestSupport.waitFor("connected again, shown", () -> connector.vpnState() == VpnState.CONNECTED
                && mApp.getString(R.string.StatusLabel_state_started).contentEquals(status.getText()));

        connector.vpnStop();
        VpnTestSupport.waitFor("disconnected", () -> connector.vpnState() == VpnState.DISCONNECTED);
    }
}
