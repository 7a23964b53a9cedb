/*
 * Picker that lists visible installed apps, narrows them with a search box and, after a confirm
 * dialog, marks the chosen package as accelerated and closes. refreshList loads and sorts the
 * apps, copies them into filteredApps and creates the adapter once. The search watcher calls
 * filterApps, and showPackagePrompt and confirmPackage complete a choice. Two static fields
 * outlive the activity: the chosen package and its row, which the next resume scrolls to once
 * before clearing it. At most one row is flipped to its back side; pendingView and pendingPosition
 * track it, and it turns back on a tap, when scrolling stops, or when it leaves the screen.
 */
package cc.calmenix.ui.accelerator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.appmanager.PackageEventListener;
import cc.calmenix.database.DaoManager;
import cc.calmenix.ui.CalmenixBanner;
import cc.calmenix.ui.dialog.ConfirmDialogBuilder;
import cc.calmenix.ui.help.HelpBuildListener;
import cc.calmenix.ui.help.HelpDismissListener;
import cc.calmenix.ui.help.HelpFrameBuilder;
import cc.calmenix.ui.help.HelpStep;
import cc.calmenix.ui.state.FirewallStateViews;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChoosePackageActivity extends Activity
        implements AbsListView.OnScrollListener, PackageEventListener, HelpDismissListener, HelpBuildListener {
    /**
     * Full sorted app list; null until first loaded.
     */
    List<InstalledAppInfo> allApps = null;
    ChoosePackageAdapter listAdapter;
    private LinearLayout layerLayout;
    private ListView listView;
    private CalmenixBanner navBanner;
    EditText searchInput;
    GestureDetector gestureDetector;
    TextView footerText;
    /**
     * Subset shown by the list; it is created in onCreate, so filterApps and refreshList rely on
     * onCreate having run.
     */
    List<InstalledAppInfo> filteredApps = null;
    private LinearLayout dummyFocus;
    private FooterView footerView;
    private boolean initialized = false;
    /**
     * -1 means no row is flipped.
     */
    int pendingPosition = -1;
    View pendingView = null;
    Handler handler = new ChoosePackageHandler(this);
    /**
     * Static, so the last chosen package and row outlive this activity and can be read by a later
     * instance or through getSelectedPackage.
     */
    static String selectedPackage = null;
    static int selectedPosition = -1;
    private boolean firstFocus = true;
    private HelpFrameBuilder helpBuilder = null;
    TextView clearButton;

    public static String getSelectedPackage() {
        return selectedPackage;
    }

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ChoosePackageActivity.class));
    }

    // Turns the flipped item back to its front side if it is the one at the given position
    static void restoreFrontSide(ChoosePackageActivity activity, int position) {
        // Only acts when the flipped row is the one at the given position.
        if (activity.pendingView != null && position == activity.pendingPosition) {
            activity.pendingView.findViewById(R.id.support_back_side).setVisibility(View.GONE);
            activity.pendingView.findViewById(R.id.support_front_side).setVisibility(View.VISIBLE);
        }
    }

    static void showPackagePrompt(ChoosePackageActivity activity, int code, String appName,
            String packageName, int position) {
        // The prompt text comes from promptText for the code. When promptTakesAppName(code) holds, the text is used as a
        // format string that takes the app name.
        String message = com.google.android.gms.internal.CalmenixHelper.promptText(activity, code);
        String text = com.google.android.gms.internal.CalmenixHelper.promptTakesAppName(code) ? String.format(message, appName) : message;
        // Both listeners get the same package and position; PackageConfirmListener clears the
        // dismiss listener before dismissing, so a confirm does not also run
        // PackageDismissListener.
        new ConfirmDialogBuilder(activity).setTitle(activity.getString(R.string.package_prompt_title)).setMessage(text)
                .setButtonText(R.string.btn_text_known).setActionListener(new PackageConfirmListener(activity, packageName, position))
                .setOnDismissListener(new PackageDismissListener(activity, packageName, position)).show();
    }

    // Filters the list by app name; an empty query shows all apps again
    static void filterApps(ChoosePackageActivity activity, String query) {
        activity.filteredApps.clear();
        // The search can fire before refreshList has loaded the apps, so they are fetched here
        // when missing.
        if (activity.allApps == null) {
            activity.allApps = AppManager.getInstance(activity).getVisibleApps();
        }
        if (TextUtils.isEmpty(query)) {
            activity.clearButton.setVisibility(View.GONE);
            activity.filteredApps.addAll(activity.allApps);
            // The adapter may not exist yet if text arrives before the first refreshList.
            if (activity.listAdapter != null) {
                activity.listAdapter.notifyDataSetChanged();
            }
        } else {
            activity.clearButton.setVisibility(View.VISIBLE);
            for (int i = 0; i < activity.allApps.size(); i++) {
                InstalledAppInfo info = activity.allApps.get(i);
                // Case-insensitive substring match on the trimmed label, e.g. query "Map" matches
                // label " Maps " because "maps" contains "map"; the query itself is not trimmed,
                // so "map " with a trailing space does not.
                if (info.getLabel().trim().toLowerCase().contains(query.toLowerCase())) {
                    activity.filteredApps.add(info);
                }
            }
            // The footer stays hidden while a filter is active.
            activity.hideFooter();
            if (activity.listAdapter != null) {
                activity.listAdapter.notifyDataSetChanged();
            }
        }
    }

    static void confirmPackage(ChoosePackageActivity activity, String packageName, int position) {
        // The position is only remembered while the list is not filtered
        if (activity.allApps.size() == activity.filteredApps.size()) {
            // Equal sizes mean the list is unfiltered, so the position indexes the same full
            // sorted list that refreshList later scrolls.
            selectedPosition = position;
            selectedPackage = packageName;
        }
        // Persists the choice, grants the acceleration permission through AppManager, and then
        // closes the picker.
        DaoManager.getInstance(activity).getPackageDao().setAccelerated(packageName, true);
        AppManager.getInstance(activity).setAccelerationPermission(packageName, true);
        activity.finish();
    }

    private void refreshList() {
        this.allApps = AppManager.getInstance(this).getVisibleApps();
        // Sorted with InstalledAppComparator; this is the order that selectedPosition indexes.
        Collections.sort(this.allApps, new InstalledAppComparator(this));
        this.filteredApps.clear();
        this.filteredApps.addAll(this.allApps);
        // The adapter and scroll listener are set up only on the first call; later calls just
        // notify.
        if (this.initialized) {
            this.listAdapter.notifyDataSetChanged();
        } else {
            this.listAdapter = new ChoosePackageAdapter(this);
            this.listView.setOnScrollListener(this);
            this.listView.setAdapter(this.listAdapter);
            this.initialized = true;
        }
        new StringBuilder("Last Select:").append(selectedPosition).append(",Support:").append(this.allApps.size());
        DebugLog.log();
        // Clamps a stale position after apps were removed: with 12 apps a saved 15 becomes 11;
        // with no apps it becomes -1, and no scroll happens.
        if (selectedPosition >= this.allApps.size()) {
            selectedPosition = this.allApps.size() - 1;
        }
        if (selectedPosition != -1) {
            this.listView.setSelectionFromTop(selectedPosition, 0);
        }
    }

    public static void setSelectedPackage(String str) {
        selectedPackage = str;
    }

    final void resetFlip() {
        // Unlike restoreFrontSide, this turns back whatever row is pending, whatever its position.
        if (this.pendingPosition != -1) {
            this.pendingView.findViewById(R.id.support_back_side).setVisibility(View.GONE);
            this.pendingView.findViewById(R.id.support_front_side).setVisibility(View.VISIBLE);
        }
    }

    final void hideFooter() {
        // INVISIBLE keeps the footer's space, so the list height does not change.
        this.footerText.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onBuild(HelpFrameBuilder helpFrameBuilder) {
        // The help step needs more than one child in the list view and points at the image of the
        // first visible row.
        if (this.listView.getChildCount() > 1) {
            HelpStep helpStep = new HelpStep();
            helpStep.id = 6;
            helpStep.bounds = FirewallStateViews.getViewRectInWindow(this.listView.getChildAt(0).findViewById(R.id.app_img_front));
            helpStep.arrowGravity = 18;
            helpStep.arrowOffsetX = 1.5f;
            helpStep.arrowResId = R.drawable.help_arrow_left;
            helpStep.tipGravity = 10;
            helpStep.tipOffsetX = -0.1f;
            helpStep.textResId = R.string.help_package_choose;
            this.helpBuilder.addStep(helpStep);
        }
    }

    @Override
    public final void onPackageAdded(String str) {
        if (!isFinishing()) {
            refreshList();
        }
    }

    @Override
    public final void onDismiss() {
        DaoManager.getInstance(this).getHelpDao().markHelpShown(getClass().getSimpleName());
    }

    @Override
    public final void onPackageRemoved(String str) {
        if (!isFinishing()) {
            refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_choose_package);
        this.navBanner = (CalmenixBanner) findViewById(R.id.choose_banner);
        this.navBanner.setDelegation(this);
        this.navBanner.showShareButton();
        this.navBanner.setBackEnabled(true);
        this.navBanner.setTitle(R.string.choose_app_title);
        this.navBanner.setSubTitle(R.string.accelerator_subtitle);
        this.layerLayout = (LinearLayout) findViewById(R.id.choose_package_layer);
        this.listView = (ListView) findViewById(R.id.choose_list);
        this.searchInput = (EditText) findViewById(R.id.acc_support_search);
        this.searchInput.setBackgroundDrawable(null);
        this.filteredApps = new ArrayList<>();
        this.gestureDetector = new GestureDetector(this, new ChoosePackageTapListener(this, (byte) 0));
        this.dummyFocus = (LinearLayout) findViewById(R.id.dummy_focus);
        this.clearButton = (TextView) findViewById(R.id.del_input);
        this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
        this.layerLayout.setOnTouchListener(new ListTouchListener(this));
        this.clearButton.setOnClickListener(new ClearSearchListener(this));
        // The footer's constructor stores its text view in footerText, which onScroll and
        // hideFooter use.
        this.footerView = new FooterView(this, this);
        this.listView.addFooterView(this.footerView, null, false);
        AppManager.getInstance(this).addListener(this);
        // Help is built only while this screen's help has not been marked shown; onDismiss records
        // it.
        if (DaoManager.getInstance(this).getHelpDao().shouldShowHelp(getClass().getSimpleName())) {
            this.helpBuilder = new HelpFrameBuilder(this);
            this.helpBuilder.setDismissListener(this);
            this.helpBuilder.addBuildListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(this).removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves focus off the search box and onto a placeholder layout.
        this.searchInput.clearFocus();
        this.dummyFocus.requestFocus();
        refreshList();
        // Cleared after refreshList has used it, so a saved row is scrolled to only once after
        // each confirm.
        selectedPosition = -1;
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        // The arguments are the first visible row, the visible count and the total count; once the
        // last item is visible, the footer text is shown.
        if (i + i2 >= i3) {
            this.footerText.setVisibility(View.VISIBLE);
        }
        // At the top the footer is hidden again; because this runs after the show, a list that
        // fits one screen (first 0, 8 visible of 8) ends with the footer hidden.
        if (i == 0) {
            hideFooter();
        }
        if (i == -1) {
            hideFooter();
        }
        // Forgets the flipped row once it leaves the visible range: with first row 10 and 6
        // visible, rows 10 to 15 stay, and row 16 is forgotten.
        if (this.pendingPosition != -1 && (this.pendingPosition < i || this.pendingPosition >= i + i2)) {
            this.pendingPosition = -1;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        switch (i) {
            // 0 is SCROLL_STATE_IDLE, so the flipped row turns back when scrolling stops.
            case 0:
                resetFlip();
                return;
            default:
                return;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        // Same first-focus help logic as AccelerationActivity; helpBuilder is null when this
        // screen's help was already shown.
        if (z && this.firstFocus) {
            this.firstFocus = false;
            if (this.helpBuilder != null) {
                this.helpBuilder.applyBuildListeners();
                this.helpBuilder.show(this);
            }
        }
    }
}
