package cc.calmenix.network.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cc.calmenix.android_firewall.R;

/** An intent started on BackgroundDaemon reaches the ActionRegistry handler of its action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackgroundDaemonDispatchTest {

    @Test
    public void showToastIntentIsHandledByShowToastAction() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundDaemon.class);
        intent.setAction("calmenix.intent.action.ShowToastMessage");
        intent.putExtra("strId", R.string.reconnection_connecting);
        Robolectric.buildService(BackgroundDaemon.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void unknownActionIsIgnored() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundDaemon.class);
        intent.setAction("cc.calmenix.action.daemon");
        Robolectric.buildService(BackgroundDaemon.class, intent).create().startCommand(0, 1);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
