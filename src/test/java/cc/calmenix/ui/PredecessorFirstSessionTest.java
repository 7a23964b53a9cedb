package cc.calmenix.ui;

import static cc.calmenix.network.connector.AccelerationServiceJobTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.PackageRecordManager;
import cc.calmenix.database.DaoManager;
import cc.calmenix.sync.NetPcReporter;
import cc.calmenix.ui.help.HelpFrameBuilder;
import cc.calmenix.ui.share.ShareActivity;
import cc.calmenix.util.AccountGenerator;

import java.time.Duration;

import net.dorvodex.android.dorvodex.home.VpnTestSupport;
import net.dorvodex.android.dorvodex.messagecenter.FreshAppState;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.LegacyPages;
import standin.StandIns;

/**
 * A first session of the predecessor on Wi-Fi: the background syncs wait for
 * the device's registration by the square and then ask their pages (the restriction the service
 * keeps for a pushed app takes effect); the square's help shows on the first visit and not after it
 * was dismissed; the square's share button opens the offers share.htm gave.
 */
@RunWith(RobolectricTestRunner.class)
public class PredecessorFirstSessionTest {

    private static final String[] SYNC_PAGES = {"share.htm", "pushapp.htm", "gearapp.htm", "appctl.htm", "promotion.htm"};

    private static HelpFrameBuilder help(Activity square) {
        ViewGroup content = square.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof HelpFrameBuilder && child.getVisibility() == View.VISIBLE) return (HelpFrameBuilder) child;
        }
        return null;
    }

    @Test
    public void theSyncsRunOnceRegisteredTheHelpShowsOnceAndTheOffersAreShared() throws Exception {
        LegacyPages server = StandIns.shared().legacy;
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Acme"); // not a simulator
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // an app installed (the service restricts it) and switched in the accelerator list before the syncs ran
        VpnTestSupport.installApp(app, "org.example.restricted", "Restricted", 10150);
        DaoManager.getInstance(app).getPendingAppDao().recordInstall("org.example.restricted", "Restricted");
        // before it, forty switches of apps that have no record (no index to report them by)
        for (int i = 0; i < 40; i++) {
            DaoManager.getInstance(app).getHDao2().setAccelerated("org.example.gone" + i, false);
            Thread.sleep(2); // each switch has its own time
        }
        DaoManager.getInstance(app).getHDao2().setAccelerated("org.example.restricted", false);

        Robolectric.buildActivity(OnLoadActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        for (String page : SYNC_PAGES) assertFalse(page + " asked before registration", server.requestLog().contains(page));

        // the guide was passed: the square registers the device, then the syncs run
        cc.calmenix.system.AppPrefs.setLaunchV7(app, true);
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        await("registered", AccountGenerator.getInstance(app)::isRegistered);
        await("every sync page asked", () -> {
            for (String page : SYNC_PAGES) if (!server.requestLog().contains(page)) return false;
            return true;
        });
        await("the pushed app restricted", () -> PackageRecordManager.getInstance(app).isRestricted("org.example.restricted"));
        // the first report took the forty; the next one (its time has come) reports the restricted app's switch
        LegacyPages.Account account = server.account(AccountGenerator.getInstance(app).getSessionKey());
        await("the first report done", () -> !DaoManager.getInstance(app).getSyncTimeDao().isIntervalElapsed(2 * 3600000L));
        DaoManager.getInstance(app).getSyncTimeDao().setLastReportTime(0);
        Thread report = new Thread(new NetPcReporter(app));
        report.start();
        report.join();
        assertTrue(account.reportedNetwork.contains(account.apps.get("org.example.restricted")));

        square.onWindowFocusChanged(true);
        HelpFrameBuilder help = help(square);
        assertNotNull("the help shows on the first visit", help);
        while (help.getVisibility() == View.VISIBLE) {
            help.performClick();
            shadowOf(square.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        square.findViewById(R.id.banner_square).findViewById(R.id.share_button).performClick();
        Intent toShare = shadowOf(square).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        List<String> shown = FreshAppState.texts(share.getWindow().getDecorView());
        assertTrue("the offers of share.htm: " + shown, shown.contains("Share the app"));

        SquareActivity again = Robolectric.buildActivity(SquareActivity.class).setup().get();
        again.onWindowFocusChanged(true);
        assertEquals("not after it was dismissed", null, help(again));
    }
}
