package cc.calmenix.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.connector.RemoteConnectionService;
import cc.calmenix.util.AccountGenerator;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 48 from the square home: the device registers itself (the engine's registration), and the
 * acceleration tile's start button starts acceleration (running, with its notification) and stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareAccelerationTileTest {

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The inner view of a RotatableButton that takes the taps. */
    private static View tappable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = tappable(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    /** A fresh install where the system's VPN consent dialogs are installed and the engine is loaded, as OnLoadActivity does. */
    private static Application device() throws Exception {
        // a fresh install: no registration kept from an earlier test of this process
        for (Class<?> singleton : new Class<?>[] {AccountGenerator.class, DaoManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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

    @Test
    public void theTileRegistersTheDeviceThenStartsAndStopsAcceleration() throws Exception {
        ShadowBuild.setManufacturer("Acme"); // not a simulator
        Application app = device();

        SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        AccountGenerator account = AccountGenerator.getInstance(app);
        await("registered", account::isRegistered);
        assertTrue(account.getFormattedUserName().matches("\\d+"));

        View start = tappable(square.findViewById(R.id.square_acc_start));
        start.performClick();
        await("accelerating", FireWallProxy::isAccelerating);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(256));

        start.performClick();
        await("acceleration stopped", () -> !FireWallProxy.isAccelerating());
    }

    @Test
    public void aSimulatorIsNotRegisteredAndTheTileSaysSo() throws Exception {
        ShadowBuild.setManufacturer("Windroye"); // a known simulator
        Application app = device();
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        tappable(square.findViewById(R.id.square_acc_start)).performClick();
        await("refused", () -> app.getString(R.string.setting_account_auto_failed)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(AccountGenerator.getInstance(app).isRegistered());
    }
}
