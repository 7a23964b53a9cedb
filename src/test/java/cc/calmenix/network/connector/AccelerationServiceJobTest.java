package cc.calmenix.network.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.ui.accelerator.AccelerationActivity;
import cc.calmenix.ui.accelerator.ChoosePackageActivity;
import org.robolectric.Robolectric;
import android.app.NotificationManager;
import cc.calmenix.network.common.FireWallProxy;
import java.util.function.BooleanSupplier;
import net.dorvodex.android.dorvodex.home.VpnTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * A game picked in the chooser (opened from the acceleration screen) is among the apps to
 * accelerate; a start in mode 2 goes through RemoteConnectionService, the worker and
 * the engine's control socket fwlocal0 to "accelerating" with the ongoing notification; a stop
 * ends the acceleration (the firewall goes on in mode 1 until it is stopped too). The
 * firewall screen's switch starts and stops the firewall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccelerationServiceJobTest {

  public static void await(String what, BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
  }

  private static final String PKG = "org.example.game";

  private static boolean enabled(Application app) {
    for (InstalledAppInfo a : AppManager.getInstance(app).getEnabledApps())
      if (PKG.equals(a.getPackageName())) return true;
    return false;
  }

  @Test
  public void pickedAppIsAcceleratedUntilStopped() throws Exception {
    ShadowBuild.setManufacturer("Acme"); // not a simulator
    Application app = RuntimeEnvironment.getApplication();
    VpnTestSupport.installApp(app, PKG, "Game", 10321);
    AppManager.getInstance(app).initialize(); // as the square's LoadAppsTask does

    // the acceleration screen opened with the jump action opens the chooser; the user picks the game
    Intent jump = new Intent(app, AccelerationActivity.class).setAction("action.calmenix.jump");
    AccelerationActivity acc = Robolectric.buildActivity(AccelerationActivity.class, jump).setup().get();
    Intent choose = shadowOf(acc).getNextStartedActivity();
    assertEquals(ChoosePackageActivity.class.getName(), choose.getComponent().getClassName());
    ChoosePackageActivity chooser = Robolectric.buildActivity(ChoosePackageActivity.class, choose).setup().get();
    ListView list = chooser.findViewById(R.id.choose_list);
    assertFalse(enabled(app));
    View row = list.getAdapter().getView(0, null, list);
    row.findViewById(R.id.support_back_side).performClick();
    assertTrue(chooser.isFinishing());
    assertTrue(enabled(app));

    FireWallProxy.loadNativeLibrary();
    FireWallProxy.startFirewallService(app, 2);
    await("accelerating", FireWallProxy::isAccelerating);
    assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(256));
    assertTrue(RemoteConnectionService.isVpnRunning());

    FireWallProxy.stopFirewall(app);
    await("acceleration stopped, firewall on", () -> FireWallProxy.isRunning() && !FireWallProxy.isAccelerating());
    FireWallProxy.stopFirewall(app);
    await("firewall stopped", () -> !FireWallProxy.isRunning() && !RemoteConnectionService.isVpnRunning());
  }

  /** The inner view of a RotatableButton that takes the taps. */
  public static View tappable(View v) {
    if (v.hasOnClickListeners()) return v;
    if (v instanceof android.view.ViewGroup)
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        View t = tappable(((android.view.ViewGroup) v).getChildAt(i));
        if (t != null) return t;
      }
    return null;
  }

  /** The system's VPN consent dialogs are installed and the engine is loaded, as OnLoadActivity does. */
  public static Application withVpnDialogs() {
    Application app = RuntimeEnvironment.getApplication();
    PackageInfo dialogs = new PackageInfo();
    dialogs.packageName = "com.android.vpndialogs";
    dialogs.applicationInfo = new ApplicationInfo();
    dialogs.applicationInfo.packageName = dialogs.packageName;
    dialogs.applicationInfo.nonLocalizedLabel = "VpnDialogs";
    shadowOf(app.getPackageManager()).installPackage(dialogs);
    FireWallProxy.loadNativeLibrary();
    return app;
  }

  /** On the firewall screen the switch starts the firewall (mode 1) and stops it. */
  @Test
  public void firewallSwitchStartsAndStopsTheFirewall() throws Exception {
    ShadowBuild.setManufacturer("Acme");
    Application app = withVpnDialogs();
    cc.calmenix.ui.firewall.MainActivity main =
        Robolectric.buildActivity(cc.calmenix.ui.firewall.MainActivity.class).setup().get();
    View toggle = tappable(main.findViewById(R.id.switch_button));
    toggle.performClick();
    // the system asks for VPN consent; the user grants it
    Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
    shadowOf(main).receiveResult(consent, android.app.Activity.RESULT_OK, null);
    await("firewall on", () -> FireWallProxy.isRunning() && !FireWallProxy.isAccelerating());
    toggle.performClick();
    await("firewall off", () -> !FireWallProxy.isRunning() && !RemoteConnectionService.isVpnRunning());
  }
}
