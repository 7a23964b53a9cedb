package cc.calmenix.ui.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.FrontAppWatcher;
import cc.calmenix.appmanager.InstalledAppInfo;
import java.util.ArrayList;
import java.util.List;
import net.dorvodex.android.dorvodex.home.VpnTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * On the change-policy screen an app picked in the grid and dropped on "all refused" is
 * stored under that policy and is found there again after the app list is rebuilt (a restart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirewallPolicyMoveTest {

  private static final String PKG = "org.example.chat";

  private static void install(Application app) {
    VpnTestSupport.installApp(app, PKG, "Chat", 10123);
  }

  private static void findCells(View v, List<View> out) {
    if (v.hasOnClickListeners() && v.getTag() == null && v.getParent() != null
        && v.getParent().getClass().getSimpleName().equals("FixedGridLayout")) out.add(v);
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findCells(((ViewGroup) v).getChildAt(i), out);
  }

  private static void touch(View button) {
    long t = SystemClock.uptimeMillis();
    button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
  }

  private static boolean hasApp(List<InstalledAppInfo> apps) {
    for (InstalledAppInfo a : apps) if (PKG.equals(a.getPackageName())) return true;
    return false;
  }

  @Test
  public void appMovedToRefusedStaysThereAfterRestart() {
    Application app = RuntimeEnvironment.getApplication();
    install(app);
    AppManager.getInstance(app).initialize(); // as the square's LoadAppsTask does
    assertTrue(hasApp(FrontAppWatcher.getAppsByPolicy(app, 1))); // a new app: wifi only

    ChangePolicyActivity screen = Robolectric.buildActivity(ChangePolicyActivity.class).setup().get();
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    touch(screen.findViewById(R.id.animate_btn_wifi)); // nothing selected: shows the wifi-only apps
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // loaded after 400 ms
    List<View> cells = new ArrayList<>();
    findCells(screen.gridView, cells);
    assertEquals(1, cells.size());
    cells.get(0).performClick();
    assertNotNull(screen.gridView.getSelectedApps());

    touch(screen.findViewById(R.id.animate_btn_all_refuse));
    ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

    // restart: a new app list is read from the stored policies
    ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
    AppManager.getInstance(app).initialize();
    assertTrue(hasApp(FrontAppWatcher.getAppsByPolicy(app, 0)));
    assertTrue(!hasApp(FrontAppWatcher.getAppsByPolicy(app, 1)));
  }

  @Test
  public void anAppFoundBySearchIsSelectedInTheGrid() {
    Application app = RuntimeEnvironment.getApplication();
    // a fresh install, whichever test ran first
    ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
    ReflectionHelpers.setStaticField(cc.calmenix.database.DaoManager.class, "instance", null);
    install(app);
    AppManager.getInstance(app).initialize();
    ChangePolicyActivity screen = Robolectric.buildActivity(ChangePolicyActivity.class).setup().get();
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    touch(screen.findViewById(R.id.animate_btn_wifi));
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

    // the search screen returns the app, which is under the shown policy
    InstalledAppInfo found = null;
    for (InstalledAppInfo a : AppManager.getInstance(app).getAllApps()) if (PKG.equals(a.getPackageName())) found = a;
    screen.onActivityResult(65436, android.app.Activity.RESULT_OK, new Intent().putExtra("searchResultApp", found));
    ShadowLooper.idleMainLooper();

    assertEquals(1, screen.gridView.getSelectedApps().size());
    // a selection sets the other policies' buttons turning, to show where it can go
    Animation turning = screen.findViewById(R.id.animate_btn_all_refuse).findViewById(R.id.animate_btn_circle_view).getAnimation();
    assertEquals(3, turning.getRepeatCount());
  }
}
