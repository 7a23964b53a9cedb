package net.dorvodex.android.dorvodex.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.data.AppInfo;
import net.dorvodex.android.dorvodex.data.source.AppDataSource;
import net.dorvodex.android.dorvodex.data.source.AppRepository;
import net.dorvodex.android.dorvodex.data.source.local.AppLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AppRemoteDataSource;
import net.dorvodex.android.dorvodex.home.VpnTestSupport;
import net.dorvodex.android.dorvodex.receiver.AppReceiver;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/**
 * Boosted apps: with the VPN connected, an app's tunnel traffic is counted and the list
 * shows the installed apps with it, most traffic first; switching an app off stores and reports
 * it and takes its uid out of the running tunnel (its traffic is no longer counted as boosted);
 * the search box narrows the list; the next start reports the traffic (pushflow.htm).
 */
@RunWith(RobolectricTestRunner.class)
public class AppListBoostTest {

    private static final int CHAT_UID = 10131;

    private Application mApp;
    private ApiServer.Device mDevice;

    @Before
    public void logIn() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        VpnTestSupport.installApp(mApp, "com.example.maps", "Maps", 10132);
        mDevice = VpnTestSupport.logInWithChat(mApp, CHAT_UID, "13800001202");
    }

    @After
    public void stopWhatIsLeft() throws Exception {
        VpnTestSupport.stopVpn();
    }

    @Test
    public void listShowsTrafficSwitchOffLeavesTheTunnelAndSearchNarrows() throws Exception {
        final Connector connector = Connector.getInstance(mApp);
        connector.vpnStart(mApp, String.valueOf(mDevice.gid), String.valueOf(mDevice.rid), false);
        VpnTestSupport.waitFor("connected", () -> connector.vpnState() == VpnState.CONNECTED);
        final long[] counted = new long[1];
        try (VpnTestSupport.ForeignConnection chat = new VpnTestSupport.ForeignConnection(CHAT_UID)) {
            // the boosted uids reach the tunnel once the app list is loaded after connecting
            VpnTestSupport.waitFor("chat traffic counted", () -> {
                chat.send(1, 500);
                Thread.sleep(100);
                counted[0] = chatFlow();
                return counted[0] > 0;
            });
        }
        // the last reports settle
        VpnTestSupport.waitFor("traffic settled", () -> {
            long now = chatFlow();
            Thread.sleep(300);
            return now == chatFlow();
        });

        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.app_list_recyclerview);
        VpnTestSupport.waitFor("app list", () -> list.getAdapter().getItemCount() == 3);
        View first = row(list, 0);
        assertEquals("Chat", ((TextView) first.findViewById(R.id.app_titleName)).getText().toString());
        // most traffic first, with the traffic counted for it
        assertNotEquals(DorvodexUtil.getConversionWithUnitName(0),
                ((TextView) first.findViewById(R.id.flow_textView)).getText().toString());

        SwitchCompat chatSwitch = first.findViewById(R.id.app_list_switch);
        assertTrue(chatSwitch.isChecked());
        chatSwitch.setPressed(true);
        chatSwitch.performClick();
        chatSwitch.setPressed(false);
        VpnTestSupport.waitFor("switch stored and reported", () -> !boosted("com.example.chat")
                && "normal".equals(mDevice.appControl.get("com.example.chat")));

        // the tunnel no longer takes chat's traffic as boosted: nothing more is counted
        long before = chatFlow();
        try (VpnTestSupport.ForeignConnection chat = new VpnTestSupport.ForeignConnection(CHAT_UID)) {
            chat.send(3, 800);
            Thread.sleep(1000);
            VpnTestSupport.idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(300);
            VpnTestSupport.idleFor(java.time.Duration.ofSeconds(1));
        }
        assertEquals(before, chatFlow());

        EditText search = activity.findViewById(R.id.search_apps_editText);
        search.setText("map");
        assertEquals(1, list.getAdapter().getItemCount());

        connector.vpnStop();
        VpnTestSupport.waitFor("disconnected", () -> connector.vpnState() == VpnState.DISCONNECTED);

        // the next start of the app reports the counted traffic with pushflow.htm
        VpnTestSupport.freshProcess();
        Connector.getInstance(mApp);
        VpnTestSupport.waitFor("traffic reported", () -> reported("com.example.chat") > 0);
    }

    private long reported(String packageName) {
        long sum = 0;
        for (java.util.Map<String, long[]> day : new ArrayList<>(mDevice.flowReports.values())) {
            long[] v = day.get(packageName);
            if (v != null) {
                sum += v[0] + v[1];
            }
        }
        return sum;
    }

    /** The merge rule: a package new to the store is boosted; one switched off stays off on reload. */
    @Test
    public void newPackagesAreBoostedAndAStoredSwitchWins() throws Exception {
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.app_list_recyclerview);
        VpnTestSupport.waitFor("app list", () -> list.getAdapter().getItemCount() == 3);
        assertTrue(boosted("com.example.maps"));

        AppInfo off = new AppInfo();
        off.setPackageName("com.example.maps");
        off.setAppName("Maps");
        off.setAppUid(10132);
        off.setBoost(false);
        AppLocalDataSource.getInstance(mApp).saveAppInfo(off);
        VpnTestSupport.freshProcess();
        VpnTestSupport.installApp(mApp, "com.example.notes", "Notes", 10133);

        AppListActivity again = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final RecyclerView list2 = again.findViewById(R.id.app_list_recyclerview);
        VpnTestSupport.waitFor("app list again", () -> list2.getAdapter().getItemCount() == 4);
        assertFalse(switchOf(list2, "Maps").isChecked());
        assertTrue(switchOf(list2, "Notes").isChecked());
        assertFalse(boosted("com.example.maps"));
        assertTrue(boosted("com.example.notes"));
    }

    /** A package installed while the list is kept reaches the list through AppReceiver. */
    @Test
    public void anInstalledPackageIsListedAfterItsBroadcast() throws Exception {
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.app_list_recyclerview);
        VpnTestSupport.waitFor("app list", () -> list.getAdapter().getItemCount() == 3);

        VpnTestSupport.installApp(mApp, "com.example.notes", "Notes", 10133);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
        // the system hands the broadcast to the receiver the manifest declares for it
        String receiver = null;
        for (ResolveInfo r : mApp.getPackageManager().queryBroadcastReceivers(added, 0)) {
            if (r.activityInfo.name.equals(AppReceiver.class.getName())) receiver = r.activityInfo.name;
        }
        assertEquals(AppReceiver.class.getName(), receiver);
        new AppReceiver().onReceive(mApp, added);

        VpnTestSupport.waitFor("the new app listed", () -> listed("com.example.notes"));
    }

    /** An uninstalled app's ACTION_UID_REMOVED, which has no data URI, refreshes the list too. */
    @Test
    public void aRemovedUidLeavesTheListAfterItsBroadcast() throws Exception {
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.app_list_recyclerview);
        VpnTestSupport.waitFor("app list", () -> list.getAdapter().getItemCount() == 3);
        assertTrue(listed("com.example.maps"));

        shadowOf(mApp.getPackageManager()).deletePackage("com.example.maps");
        new AppReceiver().onReceive(mApp, new Intent(Intent.ACTION_UID_REMOVED).putExtra(Intent.EXTRA_UID, 10132));

        VpnTestSupport.waitFor("the removed app gone", () -> !listed("com.example.maps"));
    }

    /** Whether the app list the repository loads now holds PACKAGE_NAME. */
    private boolean listed(String packageName) {
        final List<AppInfo> listed = new ArrayList<>();
        AppRepository.getInstance(mApp, AppLocalDataSource.getInstance(mApp), AppRemoteDataSource.getInstance(mApp))
                .loadAppInfoList(new AppDataSource.LoadAppInfoListCallback() {
                    @Override
                    public void onAppInfoListLoaded(List<AppInfo> appList) {
                        listed.addAll(appList);
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                });
        for (AppInfo a : listed) {
            if (packageName.equals(a.getPackageName())) return true;
        }
        return false;
    }

    /** The row at POSITION, after laying the list out tall enough for every row. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    private static SwitchCompat switchOf(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.app_titleName)).getText())) {
                return row.findViewById(R.id.app_list_switch);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private long chatFlow() {
        android.util.Pair<Long, Long> flow = AppLocalDataSource.getInstance(mApp)
                .queryAppFlowFromDate("com.example.chat", new java.util.Date(System.currentTimeMillis() - 86400000L));
        return flow.first + flow.second;
    }

    private boolean boosted(String packageName) {
        final List<AppInfo> found = new ArrayList<>();
        AppLocalDataSource.getInstance(mApp).loadAppInfo(packageName, new AppDataSource.LoadAppInfoCallback() {
            @Override
            public void onAppInfoLoaded(AppInfo appInfo) {
                found.add(appInfo);
            }

            @Override
            public void onLoadFailed() {
            }
        });
        return !found.isEmpty() && found.get(0).isBoost();
    }
}
