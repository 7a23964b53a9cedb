package cc.calmenix.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import cc.calmenix.database.DaoManager;
import net.dorvodex.android.dorvodex.home.VpnTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A package installed while the app runs reaches PackageChangedReceiver (manifest), then
 * OnPackageChangeTask, and ends up in the app list and in the stored list (status 1, wifi only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PackageInstallTrackingTest {

  private static final String PKG = "org.example.newapp";

  @Test
  public void installedPackageReachesAppListAndStore() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppManager.getInstance(app).initialize();
    assertNull(AppManager.getInstance(app).getAppInfo(PKG));

    VpnTestSupport.installApp(app, PKG, "New app", 10456);
    // the system hands PACKAGE_ADDED to the receiver the manifest declares for it
    Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG));
    java.util.List<android.content.pm.ResolveInfo> receivers =
        app.getPackageManager().queryBroadcastReceivers(added, 0);
    boolean declared = false;
    for (android.content.pm.ResolveInfo r : receivers)
      declared |= PackageChangedReceiver.class.getName().equals(r.activityInfo.name);
    org.junit.Assert.assertTrue(declared);
    new PackageChangedReceiver().onReceive(app, added);

    long end = System.currentTimeMillis() + 10000;
    while (AppManager.getInstance(app).getAppInfo(PKG) == null) {
      if (System.currentTimeMillis() > end) throw new AssertionError("install not tracked");
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertEquals(10456, AppManager.getInstance(app).getAppInfo(PKG).getUid());
    assertEquals(1, DaoManager.getInstance(app).getAppDao().getStatus(PKG));
  }
}
