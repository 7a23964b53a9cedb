package cc.calmenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.ui.guide.GuideActivity;
import cc.calmenix.ui.metro.FlipView;
import cc.calmenix.util.AccountGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.LegacyPages;
import standin.StandIns;

/** The predecessor's start (OnLoadActivity) leads through its guide to the square home. */
@RunWith(RobolectricTestRunner.class)
public class PredecessorLaunchTest {

    private static Intent next(Activity activity) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started from " + activity.getClass().getSimpleName(), intent);
        return intent;
    }

    private static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    private static void assertFourTiles(Activity square) {
        for (int id : new int[] {R.id.acceleration, R.id.firewall, R.id.client_service, R.id.purchase}) {
            View tile = square.findViewById(id);
            assertTrue(tile instanceof FlipView);
            assertEquals(View.VISIBLE, tile.getVisibility());
        }
    }

    @Test
    public void firstStartShowsTheGuideThenTheSquareAndLaterStartsGoStraightToTheSquare() {
        Activity onLoad = Robolectric.buildActivity(OnLoadActivity.class).setup().get();
        assertTrue(onLoad.isFinishing());
        Intent daemon = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundDaemon.class.getName(), daemon.getComponent().getClassName());
        Intent guideIntent = next(onLoad);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        findButton(guide.getWindow().getDecorView()).performClick();
        Intent squareIntent = next(guide);
        assertEquals(SquareActivity.class.getName(), squareIntent.getComponent().getClassName());
        assertFourTiles(Robolectric.buildActivity(SquareActivity.class, squareIntent).setup().get());

        // the guide was seen: the next start opens the square at once
        Activity again = Robolectric.buildActivity(OnLoadActivity.class).setup().get();
        assertEquals(SquareActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void theSquareRefreshesTheAccountFromTheServer() throws Exception {
        // a registered device (what the engine's registration stores)
        DaoManager dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
        dao.getSystemInfoDao().saveAccount("5001", "pw", 5001);
        String session = AccountGenerator.getInstance(RuntimeEnvironment.getApplication()).getSessionKey();
        LegacyPages server = StandIns.shared().legacy;

        Robolectric.buildActivity(SquareActivity.class).setup();
        for (int i = 0; i < 100 && server.account(session) == null; i++) {
            Thread.sleep(100);
        }
        for (int i = 0; i < 50 && dao.getUserCounterStore().getNb() != server.account(session).nb; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(server.account(session).nb, dao.getUserCounterStore().getNb());
        assertEquals(server.account(session).flow, dao.getUserCounterStore().getBand());
    }
}
