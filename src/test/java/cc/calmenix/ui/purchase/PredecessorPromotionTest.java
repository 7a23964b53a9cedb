package cc.calmenix.ui.purchase;

import static cc.calmenix.network.connector.AccelerationServiceJobTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.core.BackgroundDaemon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LegacyPages;
import standin.StandIns;

/** The daemon syncs the stand-in's promotions (promotion.htm), the free-NB screen lists them, and taking one is checked (promotion_check.htm). */
@RunWith(RobolectricTestRunner.class)
public class PredecessorPromotionTest {

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theOffersListShowsTheStandInPromotionAndTakingItIsChecked() throws Exception {
        LegacyPages server = StandIns.shared().legacy;
        DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSystemInfoDao().saveAccount("6200", "pw", 6200);
        BackgroundDaemon.start(RuntimeEnvironment.getApplication());
        await("promotion.htm asked", () -> server.requestLog().contains("promotion.htm"));

        NBDescActivity screen = Robolectric.buildActivity(NBDescActivity.class).setup().get();
        screen.onWindowFocusChanged(true);
        ViewGroup offers = screen.findViewById(R.id.nb_promotion_container);
        await("the offer listed", () -> findText(offers, "Demo game") != null);

        // taking the offer (its bounds button) asks promotion_check.htm; an open offer leads to its page
        View take = findText(offers, screen.getString(R.string.act_bounds_got));
        assertNotNull(take);
        take.performClick();
        await("promotion_check.htm asked", () -> server.requestLog().contains("promotion_check.htm"));
        await("the offer page opened", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://m.vendor.example/static/offer.html", link.getDataString());
    }
}
