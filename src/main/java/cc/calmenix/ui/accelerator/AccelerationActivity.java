/*
 * Main acceleration screen: it hosts the list component, keeps it in step with package installs
 * and removals, and refreshes the account on each resume. onCreate builds the banner, hands itself
 * to the list component as host, registers for VPN and package events and starts the account load
 * task. An intent carrying the jump action also opens ChoosePackageActivity on top. A help overlay
 * is built in onCreate and shown on the first window focus, with the list component contributing
 * its steps; dismissing it records the help as shown.
 */
package cc.calmenix.ui.accelerator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.widget.RelativeLayout;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.PackageEventListener;
import cc.calmenix.database.DaoManager;
import cc.calmenix.pay.AccountRefreshListener;
import cc.calmenix.pay.AccountRefreshTask;
import cc.calmenix.pay.AutoAccountTask;
import cc.calmenix.system.Refreshable;
import cc.calmenix.system.VpnServiceChangedReceiver;
import cc.calmenix.ui.CalmenixBanner;
import cc.calmenix.ui.help.HelpDismissListener;
import cc.calmenix.ui.help.HelpFrameBuilder;
import cc.calmenix.util.DebugLog;

public class AccelerationActivity extends Activity
        implements PackageEventListener, AccountRefreshListener, Refreshable, HelpDismissListener {
    private RelativeLayout layerLayout;
    AccelerationListComponent listComponent;
    private VpnServiceChangedReceiver vpnReceiver;

    GestureDetector gestureDetector;
    private CalmenixBanner navBanner;
    private AccountRefreshTask payTask = null;
    private AutoAccountTask loadTask = null;
    private boolean firstFocus = true;
    private HelpFrameBuilder helpBuilder = null;

    /**
     * Opens the screen with the jump action, so its onCreate immediately launches
     * ChoosePackageActivity on top of it.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, AccelerationActivity.class);
        intent.setAction("action.calmenix.jump");
        activity.startActivity(intent);
    }

    /**
     * Carries no jump action; FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
     * instance in the task instead of stacking a new one.
     */
    public static void startClearTop(Activity activity) {
        Intent intent = new Intent(activity, AccelerationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public final void onPackageAdded(String str) {
        // The listener stays registered until onDestroy, so events can still arrive after
        // finish(); those are skipped.
        if (!isFinishing()) {
            this.listComponent.refreshList();
        }
    }

    @Override
    public final void onDismiss() {
        // The key is the simple class name, the same key that the list component's onBuild checks
        // before it adds its first help step.
        DaoManager.getInstance(this).getHelpDao().markHelpShown(getClass().getSimpleName());
    }

    @Override
    public final void onPackageRemoved(String str) {
        if (!isFinishing()) {
            this.listComponent.refreshList();
        }
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onSuccess() {
        DebugLog.log();
        // Clearing the task reference lets the next onResume start a new refresh.
        this.payTask = null;
        if (isFinishing()) {
            DebugLog.log();
        }
    }

    @Override
    public final void onFailure() {
        DebugLog.log();
        this.payTask = null;
        if (isFinishing()) {
            DebugLog.log();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_accelerator_main);
        this.navBanner = (CalmenixBanner) findViewById(R.id.navi_banner);
        this.navBanner.setDelegation(this);
        this.navBanner.showShareButton();
        this.navBanner.setBackEnabled(true);
        this.navBanner.setTitle(R.string.accelerator_title);
        this.navBanner.setSubTitle(R.string.accelerator_subtitle);
        this.layerLayout = (RelativeLayout) findViewById(R.id.acc_layer);
        this.listComponent = (AccelerationListComponent) findViewById(R.id.acc_list_component);
        // The host must be set before any refreshList call, because that call creates the adapter
        // from it; onResume makes the first such call.
        this.listComponent.setHost(this);
        this.vpnReceiver = new VpnServiceChangedReceiver(this);
        this.vpnReceiver.register(this);
        this.loadTask = new AutoAccountTask(this);
        this.loadTask.execute(new Void[0]);
        // Paired with removeListener in onDestroy.
        AppManager.getInstance(this).addListener(this);
        this.gestureDetector = new GestureDetector(this, new AccelerationTapListener(this));
        this.layerLayout.setOnTouchListener(new AccelerationTouchListener(this));
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && "action.calmenix.jump".equals(action)) {
                ChoosePackageActivity.startActivity(this);
            }
            this.helpBuilder = new HelpFrameBuilder(this);
            this.helpBuilder.setDismissListener(this);
            // The list component adds its steps only when applyBuildListeners runs, and
            // setHelpBuilder gives it the same builder for the steps it adds directly.
            this.helpBuilder.addBuildListener(this.listComponent);
            this.listComponent.setHelpBuilder(this.helpBuilder);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.vpnReceiver);
        AppManager.getInstance(this).removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so choices made in ChoosePackageActivity show up on return.
        this.listComponent.refreshList();
        // At most one account refresh runs at a time: a task left from an earlier resume is kept
        // until onSuccess or onFailure clears the field.
        if (this.payTask != null) {
            DebugLog.log();
            return;
        }
        DebugLog.log();
        this.payTask = new AccountRefreshTask(this);
        this.payTask.setListener(this);
        this.payTask.markForceRefresh();
        this.payTask.execute(new Void[0]);
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        // Only the first focus gain builds and shows help, so the build listeners measure views
        // that have already been laid out.
        if (z && this.firstFocus) {
            this.firstFocus = false;
            if (this.helpBuilder != null) {
                this.helpBuilder.applyBuildListeners();
                this.helpBuilder.show(this);
            }
        }
    }
}
