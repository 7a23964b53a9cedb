package net.dorvodex.android.dorvodex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;

import hostshadows.ShadowOwnServices;

import java.time.Duration;
import java.util.stream.LongStream;

import net.dorvodex.android.dorvodex.applist.AppListActivity;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.ControllerService;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ApiServer;

/**
 * Home and the VPN: a logged-in user sees the quota on Home, the
 * drawer shows the phone and device id and opens its screens and customer service, the button
 * connects the VPN through Connector, VpnConnectionService, DorvodexVpnService and the engine
 * stand-in (status, drawer bar, notification 101), another app's traffic through the tunnel is
 * counted in the notification, and the button disconnects with no reconnect afterwards.
 */
@RunWith(RobolectricTestRunner.class)
// the button test first: every ProgressButton shares its animation signals, so it runs before
// other Home screens have animated
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeVpnConnectTest {

    static final int CHAT_UID = 10123;

    private Application mApp;
    private ApiServer.Device mDevice;

    @Before
    public void logIn() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mDevice = VpnTestSupport.logInWithChat(mApp, CHAT_UID, "13800001201");
    }

    @After
    public void stopWhatIsLeft() throws Exception {
        VpnTestSupport.stopVpn();
        VpnTestSupport.endButtonAnimations();
    }

    @Test
    public void homeConnectsCountsTrafficAndDisconnects() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final TextView quota = home.findViewById(R.id.data_qouta_value);
        final TextView status = home.findViewById(R.id.status_textView);
        VpnTestSupport.waitFor("quota and controller service", () -> quota.getText().length() > 0
                && ShadowOwnServices.running(ControllerService.class) != null);
        assertEquals(DorvodexUtil.homeBottomFlowShow(1073741824L), quota.getText().toString());
        // the drawer's header: phone and device id
        final TextView phone = home.findViewById(R.id.user_phone);
        VpnTestSupport.waitFor("drawer header, showing " + phone.getText(),
                () -> "13800001201".contentEquals(phone.getText()));
        assertEquals(mApp.getString(R.string.AccountManager_text_device_id) + mDevice.gid,
                ((TextView) home.findViewById(R.id.tv_device_id)).getText().toString());
        // drawer items: boosted apps (after 200 ms), customer service with the user's id, the promoter page
        home.findViewById(R.id.boost_app_linear).performClick();
        VpnTestSupport.idleFor(Duration.ofMillis(300));
        assertEquals(AppListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.client_service_ll).performClick();
        Intent service = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ServiceMessageActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(String.valueOf(mDevice.gid), service.getStringExtra(ServiceMessageActivity.EXTRA_USER_ID));
        // the promoter page: no browser on this host, so the app says so
        home.findViewById(R.id.promote_linear).performClick();
        assertEquals(mApp.getString(R.string.Not_Browser), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // a redirect address from 128.0.0.0 up reaches the engine as its unsigned value
        Constant.RED_IP_LIST.add("192.168.1.1");
        final View button = home.findViewById(R.id.progress_button);
        VpnTestSupport.tap(button);
        VpnTestSupport.acceptVpnConsent(home);
        final Connector connector = Connector.getInstance(mApp);
        VpnTestSupport.waitFor("connected", () -> connector.vpnState() == VpnState.CONNECTED
                && mApp.getString(R.string.StatusLabel_state_started).contentEquals(status.getText()));
        assertEquals(mApp.getResources().getColor(R.color.header_green_bar_color),
                ((ColorDrawable) home.findViewById(R.id.top_vpn_state).getBackground()).getColor());
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(101));
        long[] toEngine = ReflectionHelpers.getStaticField(Class.forName("net.dorvodex.android.sdk.Config"), "RED_IP_LIST");
        assertTrue(LongStream.of(toEngine).anyMatch(ip -> ip == 0xC0A80101L));

        // another app's traffic through the tunnel (counted once its uid is boosted, after connecting)
        final String none = mApp.getString(R.string.Notification_title_data_volume_for_connection, "0KB");
        try (VpnTestSupport.ForeignConnection chat = new VpnTestSupport.ForeignConnection(CHAT_UID)) {
            VpnTestSupport.waitFor("traffic in the notification", () -> {
                chat.send(1, 1000);
                Thread.sleep(100);
                Notification n = shadowOf(nm).getNotification(101);
                CharSequence title = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE);
                return title != null && !none.contentEquals(title)
                        && title.toString().endsWith("KB") && !title.toString().endsWith(" 0KB");
            });
        }

        // the button takes taps again once its animation has ended
        VpnTestSupport.waitFor("button enabled", () -> button.isEnabled());
        VpnTestSupport.tap(button);
        VpnTestSupport.waitFor("disconnected", () -> connector.vpnState() == VpnState.DISCONNECTED
                && mApp.getString(R.string.StatusLabel_state_stopped).contentEquals(status.getText()));
        assertEquals(mApp.getString(R.string.StatusLabel_state_stopped),
                shadowOf(nm).getNotification(101).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // a stop the user asked for is not followed by a reconnect
        VpnTestSupport.idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        VpnTestSupport.idleFor(Duration.ofSeconds(1));
        assertEquals(VpnState.DISCONNECTED, connector.vpnState());
        // the button's animation ends (its signals are shared by every ProgressButton)
        VpnTestSupport.waitFor("button enabled again", () -> button.isEnabled());
    }

    /**
     * Links to Home: action=connect connects (the user gives consent after the jump= page
     * opened in a browser), from= shows the server's dialog; action=disconnect stops. A link acts
     * once: coming back to Home afterwards neither connects, shows the dialog nor opens the page again.
     */
    @Test
    public void linksActOnceConnectShowTheServerDialogAndDisconnect() throws Exception {
        String page = "https://m.vendor.example/static/offer.html";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        Intent connect = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dorvodex://home?action=connect&from=purchase&jump=" + Uri.encode(page)));
        connect.setClass(mApp, HomeActivity.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, connect).setup();
        HomeActivity home = controller.get();
        assertEquals(page, lastStartedPage(home));
        controller.pause().stop();   // the browser is in front; back from it, the user gives consent
        VpnTestSupport.acceptVpnConsent(home);
        controller.restart().start().resume();
        final Connector connector = Connector.getInstance(mApp);
        VpnTestSupport.waitFor("connected", () -> connector.vpnState() == VpnState.CONNECTED);
        VpnTestSupport.waitFor("server dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog serverDialog = ShadowDialog.getLatestDialog();
        assertEquals("Purchase help", ((TextView) serverDialog.findViewById(R.id.title)).getText().toString());
        serverDialog.dismiss();

        Intent disconnect = new Intent(Intent.ACTION_VIEW, Uri.parse("dorvodex://home?action=disconnect"));
        disconnect.setClass(mApp, HomeActivity.class);
        Robolectric.buildActivity(HomeActivity.class, disconnect).setup().pause().stop();
        VpnTestSupport.waitFor("disconnected", () -> connector.vpnState() == VpnState.DISCONNECTED);

        controller.pause().resume();
        VpnTestSupport.idleFor(Duration.ofSeconds(5));
        assertEquals(VpnState.DISCONNECTED, connector.vpnState());
        assertSame(serverDialog, ShadowDialog.getLatestDialog());
        assertNull(lastStartedPage(home));
    }

    /** The page of the newest view intent Home started since the last call, or null. */
    private static String lastStartedPage(HomeActivity home) {
        String page = null;
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) page = started.getDataString();
        }
        return page;
    }
}
