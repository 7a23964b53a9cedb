package cc.calmenix.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cc.calmenix.database.DaoManager;
import cc.calmenix.sync.PendingItem;

/** The queue of installed apps that PushAppTask sends: one entry per package until it is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalmenixPendingAppQueueTest {

    @Test
    public void installIsQueuedOnceAndLeavesTheQueueWhenMarkedSent() {
        ChannelDao queue = DaoManager.getInstance(RuntimeEnvironment.getApplication()).getPendingAppDao();
        queue.recordInstall("org.example.app", "Example");
        queue.recordInstall("org.example.app", "Example");

        HashMap<String, PendingItem> pending = queue.queryPending(10);
        assertEquals(1, pending.size());
        PendingItem item = pending.get("org.example.app");
        assertEquals("Example", item.label);

        queue.setState(item.timestamp, 2);
        assertTrue(queue.queryPending(10).isEmpty());
    }
}
