package cc.calmenix.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.update.UpdateActivity;
import cc.calmenix.update.UpdateStore;

import java.time.Duration;
import java.util.function.Predicate;

import net.dorvodex.android.dorvodex.login.PhoneLoginSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.LegacyPages;
import standin.StandIns;

/**
 * In the predecessor's settings: each switch, tapped where it shows, changes its
 * setting; "check version" asks update.htm, and after the Android 5 notice the update prompt shows
 * the server's description and its button opens the download.
 */
@RunWith(RobolectricTestRunner.class)
public class PredecessorSettingsTest {

    @Test
    public void eachSwitchTappedWhereItShowsChangesItsSetting() {
        DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSystemInfoDao().saveAccount("6400", "pw", 6400);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View window = screen.getWindow().getDecorView();
        PhoneLoginSteps.layOut(window, false);
        int[] rows = {R.id.setting_front_switch, R.id.setting_reconnection, R.id.setting_auto_disconnect};
        java.util.List<Predicate<Context>> settings = java.util.List.of(AppPrefs::isFsn, AppPrefs::isAccRec, AppPrefs::isDisOnLock);
        for (int i = 0; i < rows.length; i++) {
            View toggle = screen.findViewById(rows[i]).findViewById(R.id.checkbox_button);
            assertTrue(PhoneLoginSteps.onScreen(toggle));
            boolean before = settings.get(i).test(screen);
            int[] at = new int[2];
            toggle.getLocationInWindow(at);
            long t = SystemClock.uptimeMillis();
            float x = at[0] + toggle.getWidth() / 2f, y = at[1] + toggle.getHeight() / 2f;
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNotEquals("switch " + i, before, settings.get(i).test(screen));
        }
    }

    @Test
    public void versionsAreComparedByTheirNumbers() {
        // the installed version is 2.6
        assertTrue(UpdateStore.isNewerVersion(RuntimeEnvironment.getApplication(), "2.10"));
        assertFalse(UpdateStore.isNewerVersion(RuntimeEnvironment.getApplication(), "2.5"));
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedWithItsDescriptionAndDownload() throws Exception {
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

        UpdateActivity updateScreen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(updateScreen.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Stand-in update entry", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(updateScreen).getNextStartedActivity();
        assertEquals("http://m.vendor.example/static/update.apk", download.getDataString());
    }
}
