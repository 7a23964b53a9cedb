package net.dorvodex.android.dorvodex.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cc.calmenix.android_firewall.R;

import cc.calmenix.android_firewall.wxapi.WXEntryActivity;

import com.facebook.FacebookActivity;

import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.local.TaskLocalDataSource;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.purchase.StandInLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;
import standin.StandIns;

/**
 * The task centre: from Home to the task list (task.htm), a Facebook share that marks
 * the task begun, its reward claimed once on reward.htm; the copy-link share; the rewarded video.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCentreJobsTest {

    private ApiServer mApi;
    private Context mContext;

    @Before
    public void startStandIns() throws Exception {
        mApi = StandIns.shared();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fromHomeAUserSharesOnFacebookClaimsTheRewardAndTheQuotaGrows() throws Exception {
        ApiServer.Device device = StandInLogin.logIn(mApi, mContext, "13900000201");
        long flowBefore = device.account.flow;
        installApp("com.facebook.katana");

        final TaskDetailActivity tasks = openTasksFromHome();
        final RecyclerView list = tasks.findViewById(R.id.task_detial_recyclerview);
        waitForRows(list);
        View share = row(list, 0).findViewById(R.id.task_item_left_btn);
        View claim = row(list, 0).findViewById(R.id.task_item_right_btn);
        assertTrue(share.isEnabled());
        assertFalse("nothing to claim before the share", claim.isEnabled());

        share.performClick();
        Intent toFacebook = shadowOf(tasks).getNextStartedActivityForResult().intent;
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, toFacebook).setup().get();
        shadowOf(tasks).receiveResult(toFacebook, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, 0).findViewById(R.id.task_item_right_btn).isEnabled();
            }
        });

        row(list, 0).findViewById(R.id.task_item_right_btn).performClick();
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && tasks.getString(R.string.Payment_text_reward)
                        .equals(((TextView) d.findViewById(R.id.title)).getText().toString());
            }
        });
        assertEquals(flowBefore + 104857600L, device.account.flow);

        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !row(list, 0).findViewById(R.id.task_item_left_btn).isEnabled();
            }
        });
        assertFalse("a completed task can't be claimed again", row(list, 0).findViewById(R.id.task_item_right_btn).isEnabled());
    }

    @Test
    public void weChatsAnswerAtTheEntryActivityMarksTheWeChatShareTaskBegun() throws Exception {
        StandInLogin.logIn(mApi, mContext, "13900000204");
        installApp("com.tencent.mm");
        TaskDetailActivity tasks = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
        final RecyclerView list = tasks.findViewById(R.id.task_detial_recyclerview);
        waitForRows(list);
        assertFalse(row(list, 2).findViewById(R.id.task_item_right_btn).isEnabled());

        row(list, 2).findViewById(R.id.task_item_left_btn).performClick();   // share on WeChat
        // WeChat answers the share at the app's entry activity
        Intent answer = new Intent();
        answer.setClassName(mContext, WXEntryActivity.class.getName());
        answer.putExtra("_wxapi_command_type", 2);
        answer.putExtra("_wxapi_baseresp_errcode", 0);
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());

        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, 2).findViewById(R.id.task_item_right_btn).isEnabled();
            }
        });
    }

    @Test
    public void theCopyLinkSharePutsTheShortLinkOnTheClipboard() throws Exception {
        StandInLogin.logIn(mApi, mContext, "13900000202");
        TaskDetailActivity tasks = openTasksFromHome();
        waitForRows((RecyclerView) tasks.findViewById(R.id.task_detial_recyclerview));

        tasks.findViewById(R.id.task_tv_share).performClick();
        ShadowLooper.idleMainLooper();   // the sheet's buttons take one click at a time
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.fl_share_dialog).getVisibility());
        tasks.findViewById(R.id.share_dialog_custom_linear).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();

        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(Constant.getSharedUrl("Local"), copied);
        assertTrue(copied, copied.contains("/s/"));
    }

    @Test
    public void aVideoWatchedToTheEndGivesACoinOnceAndASecondClaimShowsTheAdRewardFailure() throws Exception {
        ApiServer.Device device = StandInLogin.logIn(mApi, mContext, "13900000203");
        int nbBefore = device.account.nb;
        TaskDetailActivity tasks = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
        final RecyclerView list = tasks.findViewById(R.id.task_detial_recyclerview);
        waitForRows(list);

        row(list, 1).findViewById(R.id.task_item_left_btn).performClick();
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing();
            }
        });
        assertEquals(nbBefore + 1, device.account.nb);
        ShadowDialog.getLatestDialog().dismiss();

        row(list, 1).findViewById(R.id.task_item_left_btn).performClick();
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof android.support.v7.app.AlertDialog && d.isShowing();
            }
        });
        assertEquals(nbBefore + 1, device.account.nb);

        // the partner-app task: WeChat is not on this device
        row(list, 3).findViewById(R.id.task_item_left_btn).performClick();
        Dialog notInstalled = ShadowDialog.getLatestDialog();
        assertEquals(tasks.getString(R.string.Sharing_msg_WeChat_not_installed),
                ((TextView) notInstalled.findViewById(R.id.content)).getText().toString());
    }

    private TaskDetailActivity openTasksFromHome() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Constant.getSharedUrl("Local").length() > 0 && Constant.getSharedUrl("facebook").length() > 0;
            }
        });
        home.findViewById(R.id.left_layout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TaskDetailActivity.class, next).setup().get();
    }

    private void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0102")};
        shadowOf(mContext.getPackageManager()).installPackage(info);
    }

    @Test
    public void aRefreshListsTheTasksThatAreNewOnTheServer() throws Exception {
        // the list kept from an earlier visit holds only the first of the server's four tasks
        TaskLocalDataSource.getInstance(mContext).cacheTaskList(new JSONObject()
                .put("list", new JSONArray().put(new JSONObject().put("tid", 1))));
        TaskDetailActivity tasks = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
        final RecyclerView list = tasks.findViewById(R.id.task_detial_recyclerview);
        final SwipeRefreshLayout refresh = tasks.findViewById(R.id.swipe_refresh_layout);
        StandInLogin.waitFor(() -> !refresh.isRefreshing());

        ((TaskDetailFragment) tasks.getSupportFragmentManager().findFragmentById(R.id.task_detail_fl)).onRefresh();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the refresh starts after 300 ms
        StandInLogin.waitFor(() -> !refresh.isRefreshing());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    private static void waitForRows(final RecyclerView list) throws Exception {
        StandInLogin.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
            }
        });
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }
}
