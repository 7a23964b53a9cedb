package net.dorvodex.android.dorvodex.settings;

import static net.dorvodex.android.dorvodex.login.PhoneLoginSteps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.utils.DeviceState;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.login.PhoneLoginSteps;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnStopReason;
import net.dorvodex.android.dorvodex.util.ApkDownloadReceiver;
import net.dorvodex.android.dorvodex.util.FileDownLoadManager;
import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ApiServer;

/**
 * Jobs of the settings screen against the stand-in API, for a logged-in user: update check and
 * download (40, also offered by Home when the tunnel reports an outdated version), log upload (42), old-account recovery by MAC/IMEI (38) with its permission denial
 * and its no-identifier rule; the DNS and API-host dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static int sPhone = 0;

    private Application mApp;
    private ApiServer mApi;

    @Before
    public void loggedIn() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mApi = PhoneLoginSteps.freshInstall(mApp);
        PhoneLoginSteps.logIn(mApp, mApi, "1370013" + String.format("%04d", ++sPhone));
        // process-wide state of an earlier test's app
        FileDownLoadManager.downLoadID = 0;
        clearStatic(FileDownLoadManager.class, "mDownloadManager");
        clearStatic(DeviceState.class, "wifiMAC");
        clearStatic(DeviceState.class, "imei");
        SettingsSwitchesTest.clickable();
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadManager dm = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
        // the system's queue has had a download before (Robolectric's queue would give this one id 0)
        dm.enqueue(new DownloadManager.Request(Uri.parse("https://localhost/static/splash.png")));
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowToast.reset();

        SettingsSwitchesTest.tap(screen.findViewById(R.id.update_version));
        idleUntil("the update dialog", () -> messageDialog() != null);
        Dialog offer = messageDialog();
        assertTrue(((TextView) offer.findViewById(R.id.title)).getText().toString().startsWith("2.0.1("));
        offer.findViewById(R.id.right_btn).performClick();

        long id = FileDownLoadManager.downLoadID;
        assertTrue("enqueued", id > 0);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(Uri.parse("https://localhost/static/update.apk"), request.getUri());
        assertEquals("Dorvodex_Android_2.0.1.apk", request.getTitle().toString());

        // the system's download manager writes the file and announces the end to the receiver the
        // manifest declares (Robolectric delivers no broadcast to manifest receivers here)
        File apk = new File(request.getDestination().getPath());
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.US_ASCII));
        assertNotNull(mApp.getPackageManager().getReceiverInfo(new ComponentName(mApp, ApkDownloadReceiver.class), 0));
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // screens opened before
        }
        new ApkDownloadReceiver().onReceive(mApp, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertNotNull("installer opened", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("a next update can be downloaded", 0, FileDownLoadManager.downLoadID);
    }

    @Test
    public void aVersionThatIsNotNewerIsNotOffered() throws Exception {
        PackageManager pm = mApp.getPackageManager();
        PackageInfo installed = pm.getPackageInfo(mApp.getPackageName(), 0);
        installed.versionCode = 201;
        shadowOf(pm).installPackage(installed);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowToast.reset();

        SettingsSwitchesTest.tap(screen.findViewById(R.id.update_version));
        idleUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(mApp.getString(R.string.is_latest_version), ShadowToast.getTextOfLatestToast());
        assertNull(messageDialog());
    }

    @Test
    public void homeOffersTheUpdateWhenTheTunnelReportsAnOutdatedVersion() throws Exception {
        clearStatic(Connector.class, "INSTANCE");
        Robolectric.buildActivity(HomeActivity.class).setup();

        Connector.getInstance(mApp).onDisconnected(VpnStopReason.VPN_VERSION_ERROR);
        idleUntil("the update dialog", () -> messageDialog() != null
                && ((TextView) messageDialog().findViewById(R.id.title)).getText().toString().startsWith("2.0.1("));
    }

    @Test
    public void theHostDialogsKeepOnlyValidValues() throws Exception {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowToast.reset();
        String host = Constant.HOST_API;
        try {
            SettingsSwitchesTest.tap(screen.findViewById(R.id.user_set_dns));
            enterInLatestDialog("dns.example");
            assertEquals(mApp.getString(R.string.input_ip_error), ShadowToast.getTextOfLatestToast());
            assertEquals("127.0.0.1", SharePreFile.getString(mApp, "user_set_dns", null));

            SettingsSwitchesTest.tap(screen.findViewById(R.id.network_set));
            enterInLatestDialog("api2.vendor.example");
            assertEquals("api2.vendor.example", Constant.HOST_API);
            // kept for the next start, which applies the saved host
            Constant.HOST_API = host;
            idleUntil("the saved host", () -> {
                SettingsLocalDataSource.getInstance(mApp).refreshHosts();
                return "api2.vendor.example".equals(Constant.HOST_API);
            });
        } finally {
            Constant.HOST_API = host;
        }
    }

    @Test
    public void theLogReachesTheServer() throws Exception {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowToast.reset();
        // a logged line: switching auto-reconnect off
        screen.findViewById(R.id.autoContent_switch).performClick();
        File log = new File(mApp.getFilesDir(), "Dorvodex.log");
        idleUntil("the logged switch", () -> read(log).contains("自动重连 : false"));

        SettingsSwitchesTest.tap(screen.findViewById(R.id.upload_logTextView));
        idleUntil("the upload", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(mApp.getString(R.string.Settings_msg_log_uploaded), ShadowToast.getTextOfLatestToast());
        ApiServer.Device device = mApi.device(gid());
        assertTrue(device.logs.get(device.logs.size() - 1).contains("自动重连 : false"));
    }

    @Test
    public void recoveryShowsTheServersAnswer() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setMac("00:11:22:33:44:55");
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowToast.reset();

        SettingsSwitchesTest.tap(screen.findViewById(R.id.retrieve_account));
        idleUntil("the answer", () -> messageDialog() != null);

        assertEquals("No earlier account was found for this device",
                ((TextView) messageDialog().findViewById(R.id.content)).getText().toString());
        ApiServer.Device device = mApi.device(gid());
        assertEquals("00:11:22:33:44:55", device.mac);
        assertEquals("356938035643809", device.imei);
    }

    @Test
    public void aDeniedPhonePermissionOnlyShowsAToast() throws Exception {
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowToast.reset();
        int asked = mApi.requestLog().size();

        SettingsSwitchesTest.tap(screen.findViewById(R.id.retrieve_account));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(mApp.getString(R.string.Settings_msg_abandon_old_account), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertFalse(mApi.requestLog().subList(asked, mApi.requestLog().size()).contains("hardware.htm"));
    }

    @Test
    public void withNeitherMacNorImeiNothingIsAsked() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setMac("");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowToast.reset();
        int asked = mApi.requestLog().size();

        SettingsSwitchesTest.tap(screen.findViewById(R.id.retrieve_account));
        idleUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(mApp.getString(R.string.Settings_msg_old_account_retrieved_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(mApi.requestLog().subList(asked, mApi.requestLog().size()).contains("hardware.htm"));
    }

    /** Types into the input dialog (dialog_input_text) and confirms. */
    private static void enterInLatestDialog(String text) {
        Dialog input = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.input_dns)).setText(text);
        SettingsSwitchesTest.tap(input.findViewById(R.id.ok));
    }

    /** The latest dialog if it is the app's message dialog (custom_message_dialog). */
    private static Dialog messageDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.content) != null ? d : null;
    }

    private void setMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private long gid() {
        return Long.parseLong(PhoneLoginSteps.storedAccount(mApp).getGearId());
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
