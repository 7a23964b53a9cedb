package cc.calmenix.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.database.FirewallDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Stores read under the callers' names: locale change detection and the flow balance. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalmenixRuntimeStoreTest {

    @Test
    public void languageChangeIsReportedOnceAndFlowBalanceIsShared() {
        SQLiteDatabase db = new FirewallDbHelper(RuntimeEnvironment.getApplication()).getDatabase();
        RuntimeSettings settings = new RuntimeSettings(db);
        // OnPackageChangeTask resets the timers when hasLanguage is false.
        assertFalse(settings.hasLanguage(1));
        assertTrue(settings.hasLanguage(1));
        assertFalse(settings.hasLanguage(2));

        // CommandConnector writes the flow left; the purchase screens read it as remaining flow.
        new ActivationStore(db).setFlowLeft(300L);
        assertEquals(300L, new UserCounterStore(db).getRemainingFlow());
        assertEquals(300L, new ActivationStore(db).getBalance());
    }
}
