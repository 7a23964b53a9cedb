package net.dorvodex.android.dorvodex.util;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The update offer rests on compare: a package that is not installed is never offered an update
 * (the higher, equal and lower version codes are checked through the settings, SettingsJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateUtilTest {

    @Test
    public void aPackageThatIsNotInstalledIsNeverOfferedAnUpdate() {
        Context other = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "not.installed.example";
            }
        };

        assertFalse(UpdateUtil.compare(other, Integer.MAX_VALUE));
    }
}
