package cc.calmenix.ui.cs;

import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.StandIns;

/** Job 53: a question posted on the service screen goes to feedback.htm and shows in the chat with the desk's answer. */
@RunWith(RobolectricTestRunner.class)
public class PredecessorChatTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String texts(ListView list) {
        StringBuilder all = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            all.append(adapter.getItem(i)).append('|');
            android.view.View v = adapter.getView(i, null, list);
            collect(v, all);
        }
        return all.toString();
    }

    private static void collect(android.view.View v, StringBuilder all) {
        if (v instanceof android.widget.TextView) all.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), all);
        }
    }

    @Test
    public void aPostedQuestionAppearsInTheChatWithTheAnswer() throws Exception {
        DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSystemInfoDao().saveAccount("6300", "pw", 6300);
        StandIns.shared();
        org.robolectric.android.controller.ActivityController<FAQCSActivity> controller = Robolectric.buildActivity(FAQCSActivity.class).setup();
        FAQCSActivity screen = controller.get();
        screen.queryInput.setText("How do I buy more flow?");
        FAQCSActivity.postQuery(screen);
        standin.LegacyPages server = StandIns.shared().legacy;
        waitFor(() -> server.requestLog().contains("feedback.htm"));
        ListView list = screen.findViewById(R.id.cs_list);
        waitFor(() -> texts(list).contains("How do I buy more flow?"));
        // the desk's answer comes with the next sync of the chat (feedlist.htm), as when the user comes back
        controller.pause().resume();
        waitFor(() -> server.requestLog().contains("feedlist.htm"));
        waitFor(() -> texts(list).contains("Thanks, the service desk got your question."));
    }
}
