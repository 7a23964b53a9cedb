package net.dorvodex.android.dorvodex.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.calmenix.android_firewall.R;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.components.webview.WebActivity;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.NotifyMsg;
import net.dorvodex.android.dorvodex.data.source.NotifyCenterDataSource;
import net.dorvodex.android.dorvodex.data.source.local.NotifyCenterLocalDataSource;
import net.dorvodex.android.dorvodex.purchase.StandInLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;
import standin.StandIns;

/**
 * A pushed message becomes a notification and an item of its tab; the message centre
 * lists the stand-in's messages newest first and opens one in the in-app web page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndMessageCentreTest {

    @Rule
    public final TestRule fresh = FreshAppState.eachTest();

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    /** Starts a screen; it is closed after the test (its fragments leave the EventBus). */
    private <T extends android.app.Activity> T open(ActivityController<T> screen) {
        mOpened.add(screen);
        return screen.setup().visible().get();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : mOpened) {
            screen.pause().stop().destroy();
        }
    }

    private static String push(int type, long seconds, String title, String url) throws Exception {
        JSONObject words = new JSONObject().put("title", title).put("content", title + " text").put("link", "");
        return new JSONObject().put("type", type).put("timestamp", seconds).put("image", "").put("url", url)
                .put("zh", words).put("en", words).toString();
    }

    private void deliver(String custom) throws Exception {
        JSONObject body = new JSONObject().put("custom", custom);
        PushAgent.getInstance(mApp).deliverMessage(
                new UMessage(new JSONObject().put("display_type", "custom").put("body", body)));
    }

    private List<String> notificationTitles() {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    private static View tab(MessageCenterActivity screen, String tag) {
        Fragment centre = screen.getSupportFragmentManager().findFragmentById(R.id.msg_center);
        Fragment child = centre.getChildFragmentManager().findFragmentByTag(tag);
        return child == null ? null : child.getView();
    }

    /** The items of a tab's list, one string per item, once the tab is shown. */
    private static List<String> listed(MessageCenterActivity screen, String tag) {
        View tab = tab(screen, tag);
        if (tab == null) {
            return new ArrayList<>();
        }
        return FreshAppState.itemTexts(tab.findViewById(R.id.notify_recyclerView));
    }

    private static int indexOf(List<String> items, String text) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void pushedMessageIsNotifiedAndListedInItsTab() throws Exception {
        ApiServer api = StandIns.shared();
        StandInLogin.logIn(api, mApp, "13800003001");
        MessageCenterActivity screen = open(Robolectric.buildActivity(MessageCenterActivity.class));
        screen.findViewById(R.id.frame_layout_activity).performClick();
        FreshAppState.waitFor("activity tab", () -> indexOf(listed(screen, "msg_center_activity"), "Weekend offer") >= 0);

        // two pushes close together: one notification each
        deliver(push(2, System.currentTimeMillis() / 1000, "Flash sale", ""));
        deliver(push(3, System.currentTimeMillis() / 1000, "Maintenance tonight", ""));
        FreshAppState.waitFor("notifications", () -> notificationTitles().contains("Flash sale")
                && notificationTitles().contains("Maintenance tonight"));
        assertEquals(2, notificationTitles().size());
        FreshAppState.waitFor("pushed item", () -> indexOf(listed(screen, "msg_center_activity"), "Flash sale") == 0);
        assertEquals(1, indexOf(listed(screen, "msg_center_activity"), "Weekend offer"));

        // the stand-in's offer opens in the in-app web page
        RecyclerView list = tab(screen, "msg_center_activity").findViewById(R.id.notify_recyclerView);
        FreshAppState.items(list).get(1).findViewById(R.id.item_cardView).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.vendor.example/static/offer.html", web.getStringExtra("components_web_url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("https://m.vendor.example/static/offer.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.components_web_view)).getLastLoadedUrl());
    }

    @Test
    public void webPageHidesShareOnScrollAndSharesToQzone() throws Exception {
        Intent intent = new Intent(mApp, WebActivity.class);
        intent.putExtra("components_web_url", "https://m.vendor.example/static/offer.html");
        intent.putExtra("share_notify_type", "PushMessage_Activities");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().visible().get();
        android.webkit.WebView web = page.findViewById(R.id.components_web_view);
        // the page reports its title (the host's WebView does not render)
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Weekend offer");
        assertEquals("Weekend offer", page.getSupportActionBar().getTitle().toString());

        View share = page.findViewById(R.id.fab_share_icon);
        web.scrollTo(0, 300);
        assertEquals(View.INVISIBLE, share.getVisibility());
        web.scrollTo(0, 100);
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        page.findViewById(R.id.fab_qq_space_share).performClick();
        FreshAppState.waitFor("qzone answer", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals("分享成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(new java.io.File(page.getFilesDir(), "image/share.png").length() > 0);
    }

    @Test
    public void systemTabListsNewestFirst() throws Exception {
        StandInLogin.logIn(StandIns.shared(), mApp, "13800003002");
        MessageCenterActivity screen = open(Robolectric.buildActivity(MessageCenterActivity.class));
        screen.findViewById(R.id.frame_layout_system).performClick();
        try {
            FreshAppState.waitFor("system tab", () -> indexOf(listed(screen, "msg_center_system"), "Thanks for trying") >= 0);
        } catch (AssertionError e) {
            View tab = tab(screen, "msg_center_system");
            throw new AssertionError("system tab " + (tab == null ? "not shown" : FreshAppState.texts(tab)
                    + " listed " + listed(screen, "msg_center_system")), e);
        }
        List<String> items = listed(screen, "msg_center_system");
        assertEquals(0, indexOf(items, "New nodes were added."));
        assertEquals(1, indexOf(items, "Thanks for trying the app."));
    }

    @Test
    public void onlyNewPushesAreShownAndOldOnesPruned() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String custom = push(3, now, "Node update", "");
        deliver(custom);
        FreshAppState.waitFor("notification", () -> notificationTitles().contains("Node update"));
        NotifyCenterLocalDataSource local = NotifyCenterLocalDataSource.getINSTANCE(mApp);
        FreshAppState.waitFor("saved", () -> history(local).size() == 1);
        deliver(push(3, now + 1, "Second notice", ""));
        FreshAppState.waitFor("second", () -> notificationTitles().contains("Second notice"));
        // the same message again (one at a time: the app's use case keeps one request at a time)
        deliver(custom);
        long until = System.currentTimeMillis() + 1500;
        FreshAppState.waitFor("a while", () -> System.currentTimeMillis() > until);
        assertEquals(notificationTitles().toString(), 2, notificationTitles().size());
        assertEquals(2, Constant.SYSTEM_NOTIFY_NUM);
        FreshAppState.waitFor("saved", () -> history(local).size() == 2);

        // a message older than 30 days is pruned, a newer one stays
        NotifyMsg old = new NotifyMsg();
        old.setType(3);
        old.setTitle("Old");
        old.setDesc("Old");
        old.setTimeStamp(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        local.saveNotifyItem(old);
        assertEquals(3, history(local).size());
        local.isExpireThirty();
        List<String> kept = history(local);
        assertEquals(List.of("Second notice", "Node update"), kept);
        assertFalse(kept.contains("Old"));
    }

    /** Titles of the stored system messages, newest first. */
    private static List<String> history(NotifyCenterLocalDataSource local) {
        final List<String> titles = new ArrayList<>();
        local.loadHistoryNotifyData(3, System.currentTimeMillis() + 1000, new NotifyCenterDataSource.LoadNotifyDataCallBack() {
            @Override
            public void onSuccessLoadNotifyData(List<NotifyMsg> notifyList) {
                for (NotifyMsg m : notifyList) {
                    titles.add(m.getTitle());
                }
            }

            @Override
            public void onFailedLoadData(int errorCode, String msg, JSONObject jsonObject) {
            }
        });
        return titles;
    }
}
