package cc.calmenix.ui;

import static cc.calmenix.network.connector.AccelerationServiceJobTest.await;
import static cc.calmenix.network.connector.AccelerationServiceJobTest.tappable;
import static cc.calmenix.network.connector.AccelerationServiceJobTest.withVpnDialogs;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.util.AccountGenerator;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * From the square home: the device registers itself (the engine's registration), and the
 * acceleration tile's start button starts acceleration (running, with its notification) and stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareAccelerationTileTest {

    /** A fresh install where the system's VPN consent dialogs are installed and the engine is loaded. */
    private static Application device() throws Exception {
        // a fresh install: no registration kept from an earlier test of this process
        for (Class<?> singleton : new Class<?>[] {AccountGenerator.class, DaoManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return withVpnDialogs();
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
    public void withoutANetworkTheTileSaysSo() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        Application app = device();
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        // the phone's network goes down
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        tappable(square.findViewById(R.id.square_acc_start)).performClick();
        await("the message", () -> ShadowToast.showedToast("No network connection"));
        assertFalse(FireWallProxy.isAccelerating());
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
