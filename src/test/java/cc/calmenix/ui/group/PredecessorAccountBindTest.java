package cc.calmenix.ui.group;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.calmenix.database.DaoManager;
import cc.calmenix.util.AccountGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.LegacyPages;
import standin.StandIns;

/** The account screen binds this device's account to a name and password (bind.htm). */
@RunWith(RobolectricTestRunner.class)
public class PredecessorAccountBindTest {

    @Test
    public void bindingNamesTheAccountOnTheServer() throws Exception {
        LegacyPages server = StandIns.shared().legacy;
        DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSystemInfoDao().saveAccount("6500", "pw", 6500);
        String session = AccountGenerator.getInstance(RuntimeEnvironment.getApplication()).getSessionKey();
        GroupManagerActivity screen = Robolectric.buildActivity(GroupManagerActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("oluser");
        ((EditText) root.getChildAt(1)).setText("secret1");
        ((Button) root.getChildAt(3)).performClick();
        TextView status = (TextView) root.getChildAt(4);
        for (int i = 0; i < 100 && !"Done".contentEquals(status.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Done", status.getText().toString());
        assertEquals("oluser", server.account(session).name);
        // the key the server hands back leaves the device's account as it was
        assertEquals(Integer.valueOf(6500), DaoManager.getInstance(screen).getSystemInfoDao().getUid());
        assertEquals("pw", DaoManager.getInstance(screen).getSystemInfoDao().getPass());
    }
}
