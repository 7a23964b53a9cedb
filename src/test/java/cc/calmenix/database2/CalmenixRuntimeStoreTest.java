package cc.calmenix.database2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.database.FirewallDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The locale change check of the runtime store: a new language is reported once, then remembered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalmenixRuntimeStoreTest {

    @Test
    public void languageChangeIsReportedOnce() {
        SQLiteDatabase db = new FirewallDbHelper(RuntimeEnvironment.getApplication()).getDatabase();
        RuntimeSettings settings = new RuntimeSettings(db);
        // OnPackageChangeTask resets the timers when hasLanguage is false.
        assertFalse(settings.hasLanguage(1));
        assertTrue(settings.hasLanguage(1));
        assertFalse(settings.hasLanguage(2));
    }
}
