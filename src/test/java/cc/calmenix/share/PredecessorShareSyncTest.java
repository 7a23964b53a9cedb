package cc.calmenix.share;

import static org.junit.Assert.assertTrue;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.core.BackgroundDaemon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.LegacyPages;
import standin.StandIns;

/** Job 52: the daemon fetches the share offers (share.htm) that the share screen shows. */
@RunWith(RobolectricTestRunner.class)
public class PredecessorShareSyncTest {

    @Test
    public void theDaemonStoresTheServersShareOffers() throws Exception {
        LegacyPages server = StandIns.shared().legacy;
        DaoManager dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
        dao.getSystemInfoDao().saveAccount("6600", "pw", 6600);
        // the offers are fetched on Wi-Fi only
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI,
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Robolectric.buildService(BackgroundDaemon.class).create();
        boolean stored = false;
        for (int i = 0; i < 100 && !stored; i++) {
            Thread.sleep(50);
            List<ShareItem> items = dao.getRDao().queryShareItems(0);
            for (ShareItem item : items) stored |= "Share the app".equals(item.name);
        }
        assertTrue(server.requestLog().contains("share.htm"));
        assertTrue(stored);
    }
}
