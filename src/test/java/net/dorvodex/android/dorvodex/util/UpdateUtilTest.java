package net.dorvodex.android.dorvodex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The update offer rests on compare: only a server version code above the installed one counts as new.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateUtilTest {

    @Test
    public void onlyAHigherVersionCodeIsNewer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        int installed = info.versionCode;

        assertTrue(UpdateUtil.compare(context, installed + 1));
        assertFalse(UpdateUtil.compare(context, installed));
        assertFalse(UpdateUtil.compare(context, installed - 1));
    }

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
