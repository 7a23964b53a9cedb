package cc.calmenix.ui.cs;

import static cc.calmenix.network.connector.AccelerationServiceJobTest.await;

import android.widget.ListAdapter;
import android.widget.ListView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** A question posted on the service screen goes to feedback.htm and shows in the chat with the desk's answer. */
@RunWith(RobolectricTestRunner.class)
public class PredecessorChatTest {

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
        await("feedback.htm asked", () -> server.requestLog().contains("feedback.htm"));
        ListView list = screen.findViewById(R.id.cs_list);
        await("the question shown", () -> texts(list).contains("How do I buy more flow?"));
        // the desk's answer comes with the next sync of the chat (feedlist.htm), as when the user comes back
        controller.pause().resume();
        await("feedlist.htm asked", () -> server.requestLog().contains("feedlist.htm"));
        await("the answer shown", () -> texts(list).contains("Thanks, the service desk got your question."));
    }
}
