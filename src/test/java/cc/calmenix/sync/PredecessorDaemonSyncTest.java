package cc.calmenix.sync;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.core.BackgroundDaemon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import standin.LegacyPages;
import standin.StandIns;

/** Background jobs: on Wi-Fi the daemon's start runs the app-policy, app-push and promotion syncs against their pages. */
@RunWith(RobolectricTestRunner.class)
public class PredecessorDaemonSyncTest {

    @Test
    public void theDaemonsSyncsReachTheirPages() throws Exception {
        LegacyPages server = StandIns.shared().legacy;
        DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSystemInfoDao().saveAccount("6700", "pw", 6700);
        // an app installed since the last push
        DaoManager.getInstance(RuntimeEnvironment.getApplication()).getPendingAppDao().recordInstall("org.example.app", "Example");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(BackgroundDaemon.class).create();
        String[] pages = {"gearapp.htm", "pushapp.htm", "promotion.htm"};
        List<String> log = server.requestLog();
        for (int i = 0; i < 100; i++) {
            log = server.requestLog();
            boolean all = true;
            for (String p : pages) all &= log.contains(p);
            if (all) break;
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        for (String p : pages) assertTrue(p + " not asked: " + log, log.contains(p));
    }
}
