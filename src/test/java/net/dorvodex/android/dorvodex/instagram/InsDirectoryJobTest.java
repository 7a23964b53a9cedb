package net.dorvodex.android.dorvodex.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.insupdate.InsUpdateActivity;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.messagecenter.FreshAppState;
import net.dorvodex.android.dorvodex.purchase.StandInLogin;
import net.dorvodex.android.dorvodex.service.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * The Instagram directory lists the stand-in's accounts in three tabs, the MM tab under
 * their letters with a side bar that jumps to a letter; search finds an account or says none
 * matches; the update screen lists the accounts added since a message's time.
 */
@RunWith(RobolectricTestRunner.class)
public class InsDirectoryJobTest {

    private Application mApp;

    @BeforeClass
    public static void forgetEarlierTests() throws Exception {
        FreshAppState.reset();
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        StandInLogin.logIn(StandIns.shared(), mApp, "13800003201");
        // the directory is only offered while the VPN is connected (as the service reports it)
        Connector.getInstance(mApp).onConnected();
    }

    @After
    public void tearDown() throws Exception {
        FreshAppState.reset();
    }

    private static <T extends Fragment> View page(InstagramActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The account names a page's list holds, in order. */
    private static List<String> listed(View page, int listId) {
        List<String> out = new ArrayList<>();
        if (page == null) {
            return out;
        }
        for (View item : FreshAppState.items((RecyclerView) page.findViewById(listId))) {
            out.addAll(names(item));
        }
        return out;
    }

    /** The account names (word_word) shown under a view, also inside labels. */
    private static List<String> names(View root) {
        List<String> out = new ArrayList<>();
        for (String t : FreshAppState.texts(root)) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b[a-z]+_[a-z]+\\b").matcher(t);
            while (m.find()) {
                out.add(m.group());
            }
        }
        return out;
    }

    @Test
    public void tabsListAccountsUnderLettersSideBarJumpsAndUpdatesShowNewOnes() throws Exception {
        InstagramActivity screen = Robolectric.buildActivity(InstagramActivity.class).setup().visible().get();
        FreshAppState.waitFor("MM tab", () -> listed(page(screen, MMFragment.class), R.id.ins_mm_rl).size() == 8);
        List<String> letters = new ArrayList<>();
        for (InsItem item : Constant.INS_MM_LIST) {
            letters.add(item.getLetters());
        }
        assertEquals(List.of("*", "A", "B", "C", "M", "N", "T", "Z"), letters);
        assertEquals("demo_mm", listed(page(screen, MMFragment.class), R.id.ins_mm_rl).get(0));

        // the side bar jumps to Z
        View mm = page(screen, MMFragment.class);
        SideBar bar = mm.findViewById(R.id.ins_side_bar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5,
                bar.getHeight() * (SideBar.LETTERS.length - 1.5f) / SideBar.LETTERS.length, 0));
        RecyclerView list = mm.findViewById(R.id.ins_mm_rl);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        TextView overlay = mm.findViewById(R.id.ins_show_dialog);
        try {
            FreshAppState.waitFor("jump", () -> rows.findLastVisibleItemPosition() == 7 && rows.findFirstVisibleItemPosition() > 0);
        } catch (AssertionError e) {
            throw new AssertionError("bar " + bar.getHeight() + " overlay " + overlay.getText() + " list " + list.getHeight()
                    + " rows " + rows.findFirstVisibleItemPosition() + "-" + rows.findLastVisibleItemPosition()
                    + " children " + list.getChildCount() + " items " + list.getAdapter().getItemCount());
        }
        assertEquals("Z", overlay.getText().toString());

        // an account opens its profile
        Intent profile = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/ins/zoe_music"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(profile, browser);
        FreshAppState.items(list).get(7).findViewById(R.id.ins_start_card).performClick();
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://localhost/ins/zoe_music", opened.getDataString());

        // the other two tabs
        TabLayout tabs = screen.findViewById(R.id.ins_tab_layout);
        tabs.getTabAt(1).select();
        FreshAppState.waitFor("WH tab", () -> listed(page(screen, WHFragment.class), R.id.ins_wh_rl).equals(List.of("demo_wh")));
        tabs.getTabAt(2).select();
        FreshAppState.waitFor("XQ tab", () -> listed(page(screen, XQFragment.class), R.id.ins_xq_rl).equals(List.of("demo_xq")));

        // a message of the scenes tab opens the update list with its time: the accounts added since
        Constant.INS_REQUEST_INS_API_TIME = 1700050000L;
        InsUpdateActivity updates = Robolectric.buildActivity(InsUpdateActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dorvodex://insupdate"))).setup().visible().get();
        View root = updates.findViewById(android.R.id.content);
        FreshAppState.waitFor("update list", () -> listed(root, R.id.ins_update_recycler_view).size() == 2);
        assertTrue(listed(root, R.id.ins_update_recycler_view).containsAll(List.of("demo_wh", "demo_xq")));
    }

    @Test
    public void searchFindsAnAccountOrSaysNoneMatches() throws Exception {
        InstagramActivity screen = Robolectric.buildActivity(InstagramActivity.class).setup().visible().get();
        FreshAppState.waitFor("lists", () -> Constant.INS_ALL_LIST.size() == 10);
        screen.findViewById(R.id.ins_search).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(InsSearchActivity.class.getName(), open.getComponent().getClassName());
        InsSearchActivity search = Robolectric.buildActivity(InsSearchActivity.class, open).setup().visible().get();
        EditText input = search.findViewById(R.id.et_ins_input);
        View results = search.findViewById(R.id.ins_search_rl);
        View none = search.findViewById(R.id.ll_show_no_data);

        input.setText("Piano");
        FreshAppState.waitFor("found", () -> listed(search.findViewById(android.R.id.content), R.id.ins_search_rl)
                .equals(List.of("zoe_music")));
        assertEquals(View.GONE, none.getVisibility());

        input.setText("violin");
        FreshAppState.waitFor("none", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
        assertTrue(FreshAppState.texts(none).contains(mApp.getString(R.string.ins_search_no_result)));
        assertFalse(names(none).contains("zoe_music"));
    }
}
