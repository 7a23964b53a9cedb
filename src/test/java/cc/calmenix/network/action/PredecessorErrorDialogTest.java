package cc.calmenix.network.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import cc.calmenix.database.DaoManager;
import cc.calmenix.network.core.BackgroundDaemon;
import cc.calmenix.network.core.ErrorHelper;
import cc.calmenix.ui.ShowErrorActivity;
import cc.calmenix.util.AccountGenerator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.LegacyPages;
import standin.StandIns;

/** An error sent to the predecessor's daemon opens its error dialog, which can report it. */
@RunWith(RobolectricTestRunner.class)
public class PredecessorErrorDialogTest {

    @Test
    public void anErrorSentToTheDaemonShowsTheErrorDialogAndPostReportsItToTheServiceDesk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DaoManager.getInstance(app).getSystemInfoDao().saveAccount("5002", "pw", 5002);
        String session = AccountGenerator.getInstance(app).getSessionKey();
        LegacyPages server = StandIns.shared().legacy;

        ErrorMsgAction.sendErrorMsg(app, "201");
        Intent toDaemon = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundDaemon.class.getName(), toDaemon.getComponent().getClassName());
        Robolectric.buildService(BackgroundDaemon.class, toDaemon).create().startCommand(0, 1);

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowErrorActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(201, shown.getIntExtra("code", 0));
        ShowErrorActivity screen = Robolectric.buildActivity(ShowErrorActivity.class, shown).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        String text = ErrorHelper.getErrorText(screen, 201);
        assertEquals(text, shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        String posted = null;
        for (int i = 0; i < 100 && posted == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            LegacyPages.Account account = server.account(session);
            for (JSONObject m : account == null ? java.util.Collections.<JSONObject>emptyList() : account.messages) {
                if (m.getInt("d") == 0 && m.getString("c").endsWith(text)) posted = m.getString("c");
            }
        }
        assertNotNull("the error was not posted", posted);
    }

    @Test
    public void aConnectionErrorIsToastedWithoutAScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMsgAction.sendErrorMsg(app, "10010");
        Robolectric.buildService(BackgroundDaemon.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(ErrorHelper.getErrorText(app, 10010), ShadowToast.getTextOfLatestToast());
    }
}
