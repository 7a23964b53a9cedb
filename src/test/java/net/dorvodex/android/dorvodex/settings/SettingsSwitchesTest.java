package net.dorvodex.android.dorvodex.settings;

import static net.dorvodex.android.dorvodex.login.PhoneLoginSteps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.time.Duration;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.debug.DebugActivity;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.login.PhoneLoginSteps;
import net.dorvodex.android.dorvodex.receiver.BootReceiver;
import net.dorvodex.android.dorvodex.service.ControllerService;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnStopReason;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVpnService;

import standin.ApiServer;

/**
 * Each switch of the settings screen changes what its job does (auto-reconnect after a
 * drop, the start at boot, the notification of a pushed message). From this screen, the
 * hidden debug panel (fast taps on the version, or a shake) with the debug-mode flag, and fast taps
 * on the toolbar opening the debug screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesTest {

    private static int sPhone = 0;

    private Application mApp;
    private SettingsActivity mScreen;

    @Before
    public void settingsOfALoggedInUser() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        ApiServer api = PhoneLoginSteps.freshInstall(mApp);
        PhoneLoginSteps.logIn(mApp, api, "1360013" + String.format("%04d", ++sPhone));
        Field connector = Connector.class.getDeclaredField("INSTANCE");
        connector.setAccessible(true);
        connector.set(null, null);
        clickable();
        mScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // drop the screens opened so far
        }
    }

    @Test
    public void autoConnectDecidesWhetherADropIsFollowedByAReconnect() throws Exception {
        // the VPN consent is not held, so the reconnect goes through Home to ask for it
        ShadowVpnService.setPrepareResult(new Intent("vpn.consent"));
        ControllerService service = Robolectric.buildService(ControllerService.class,
                new Intent().putExtra("gid", "10001").putExtra("rid", "1")).create().startCommand(0, 1).get();

        mScreen.findViewById(R.id.autoContent_switch).performClick();
        Constant.ASK_VPN_PREPARE_PERMISSION = false;
        service.onDisconnected(VpnStopReason.VPN_KEEP_ALIVE_TIMEOUT);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        mScreen.findViewById(R.id.autoContent_switch).performClick();
        service.onDisconnected(VpnStopReason.VPN_KEEP_ALIVE_TIMEOUT);
        Intent home = shadowOf(mApp).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(Constant.ASK_VPN_PREPARE_PERMISSION);
    }

    @Test
    public void bootConnectDecidesWhetherTheBootStartsTheConnection() throws Exception {
        mScreen.findViewById(R.id.boot_switch).performClick();
        new BootReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mApp).getNextStartedService());

        mScreen.findViewById(R.id.boot_switch).performClick();
        new BootReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] started = new Intent[1];
        idleUntil("the controller service", () -> (started[0] = shadowOf(mApp).getNextStartedService()) != null);
        assertEquals(ControllerService.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void notifyShowDecidesWhetherAPushedMessageIsNotified() throws Exception {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

        mScreen.findViewById(R.id.open_notify_show).performClick();
        push(1700000001L);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        mScreen.findViewById(R.id.open_notify_show).performClick();
        push(1700000002L);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /** Delivers a pushed system message and waits until the app has counted it. */
    private void push(long timestamp) throws Exception {
        int counted = Constant.SYSTEM_NOTIFY_NUM;
        JSONObject text = new JSONObject().put("title", "Notice " + timestamp).put("content", "Body").put("link", "");
        JSONObject custom = new JSONObject().put("type", 3).put("timestamp", timestamp)
                .put("image", "").put("url", "").put("zh", text).put("en", text);
        PushAgent.getInstance(mApp).deliverMessage(new UMessage(new JSONObject()
                .put("msg_id", "m" + timestamp).put("display_type", UMessage.DISPLAY_TYPE_CUSTOM)
                .put("body", new JSONObject().put("custom", custom.toString()))));
        idleUntil("the pushed message", () -> Constant.SYSTEM_NOTIFY_NUM > counted);
    }
    @Test
    public void fastVersionTapsShowTheDebugPanelWhoseSwitchKeepsDebugMode() throws Exception {
        View panel = mScreen.findViewById(R.id.dialog_bottom);
        assertEquals(View.GONE, panel.getVisibility());
        boolean[] told = new boolean[1];
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("cc.calmenix.debug.mode.update"));

        for (int i = 0; i < 6; i++) {
            tap(mScreen.findViewById(R.id.update_version_Layout));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, panel.getVisibility());

        TextView mode = (TextView) mScreen.findViewById(R.id.disable_debubMode);
        tap(mode);
        assertEquals("yes", mApp.getSharedPreferences(Constant.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getString(Constant.SHARED_PREF_SETTING_DEBUG_MODE, null));
        assertTrue(told[0]);
        assertEquals(mApp.getString(R.string.Settings_shakeMenuItem_disable_debug_mode), mode.getText().toString());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(mode.getText().toString(),
                ((TextView) again.findViewById(R.id.disable_debubMode)).getText().toString());
    }

    @Test
    public void aShakeShowsTheDebugPanel() throws Exception {
        SensorManager sm = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View panel = screen.findViewById(R.id.dialog_bottom);

        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.8f}).build());
        Thread.sleep(100);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{80f, 60f, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void sevenFastToolbarTapsOpenTheDebugScreen() {
        View toolbar = mScreen.findViewById(R.id.setting_toolbar);
        for (int i = 0; i < 7; i++) {
            toolbar.performClick();
        }
        Intent debug = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());
    }

    /** A tap as a user makes it: the click, then the frame after it (ButterKnife takes one click a frame). */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks of an earlier test's app may have left process-wide click guards closed (ButterKnife's
     * one click a frame, the app's double-click guard on the fake clock): open them.
     */
    public static void clickable() throws Exception {
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        Field last = Class.forName("cc.calmenix.android_firewall.utils.Utils").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
    }
}
