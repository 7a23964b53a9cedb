package cc.calmenix.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cc.calmenix.database.DaoManager;
import cc.calmenix.update.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.LegacyPages;
import standin.StandIns;

/** Job 55: "check version" in the settings asks update.htm and offers the stand-in's newer version. */
@RunWith(RobolectricTestRunner.class)
public class PredecessorUpdateCheckTest {

    @Test
    public void aNewerVersionOnTheServerOpensTheUpdateScreen() throws Exception {
        LegacyPages server = StandIns.shared().legacy;
        DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSystemInfoDao().saveAccount("6400", "pw", 6400);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        new UpdateCheckClickListener(screen).onClick(screen.versionView);
        for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(server.requestLog().contains("update.htm"));
        Intent update = shadowOf(screen).getNextStartedActivity();
        assertNotNull(update);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getStringExtra("json").contains("9.9.9"));
    }
}
