/*
 * Shows the app list under a header that cycles the sort order, along with totals for blocked
 * connections and traffic and a loading view. Loading runs through LoadAppsTask. buildAppList
 * produces the list in the current displayState.orderType with value texts for each app, and
 * showApps fills the views from displayState and restores the scroll position. Reloads come from
 * refresh, from installed or removed packages, and from a daemon Timer that exists only while the
 * firewall proxy is running.
 */
package cc.calmenix.ui.firewall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.FrontAppWatcher;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.appmanager.PackageEventListener;
import cc.calmenix.custom_control.AppListAdapter;
import cc.calmenix.custom_control.SwipeListView;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.ui.dialog.DialogBuilder;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.FlowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MainContentView extends LinearLayout implements
		PackageEventListener {

	Activity host;
	RelativeLayout changeOrderContainer;
	TextView changeOrderText;
	LinearLayout stateView;
	TextView blockCountText;
	TextView flowText;
	SwipeListView appListView;
	LinearLayout loadingView;

	AppListAdapter listAdapter;

	/**
	 * Holds the sort order, header title resource and color, list scroll position and a scrolling
	 * flag; showApps, switchOrder, buildAppList and loadApps all read it.
	 */
	MainContentState displayState;
	private Timer refreshTimer;

	public MainContentView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_main_content, this, true);

		changeOrderContainer = (RelativeLayout) findViewById(R.id.change_order_container);
		changeOrderText = (TextView) findViewById(R.id.change_order);
		stateView = (LinearLayout) findViewById(R.id.state_view);
		blockCountText = (TextView) findViewById(R.id.square_fw_block);
		flowText = (TextView) findViewById(R.id.square_fw_flow);
		appListView = (SwipeListView) findViewById(R.id.my_app_list);
		loadingView = (LinearLayout) findViewById(R.id.loading_view);

		displayState = new MainContentState(this);

		changeOrderContainer
				.setOnClickListener(new MainContentRefreshClickListener(this));

		appListView.setOnScroll(new MainContentScrollListener(this));
	}

	/**
	 * Shows a dialog naming the app; policy 1 picks the wifi message and any other value the
	 * no-access message. Confirming runs UninstallConfirmCallback with the app and policy, and
	 * cancelling runs DialogDismissListener.
	 */
	static void showPolicyDialog(MainContentView view, InstalledAppInfo info,
			int policy) {
		int messageId = policy == 1 ? R.string.app_s_wifi
				: R.string.app_s_no_access;
		new DialogBuilder(view.getContext())
				.setTitle(R.string.app_s_title)
				.setMessage(String.format(view.getContext().getString(messageId),
						info.getAppName()))
				.setNegativeButton(R.string.cancel)
				.setPositiveButton(R.string.btn_text_known)
				.setOnConfirmListener(
						new UninstallConfirmCallback(view, info, policy))
				.setOnCancelListener(new DialogDismissListener(view))
				.show();
	}

	/**
	 * Swaps the loading view for the list and state views and fills in the header and totals. Each
	 * call builds a new AppListAdapter tinted with the order's color, then scrolls the list back
	 * to displayState's first visible position and offset, so a reload keeps the user's place.
	 */
	static void showApps(MainContentView view, List list) {
		view.loadingView.setVisibility(View.GONE);
		view.appListView.setVisibility(View.VISIBLE);
		view.stateView.setVisibility(View.VISIBLE);
		view.changeOrderText.setText(view.displayState.titleRes);
		view.changeOrderContainer.setBackgroundColor(view.displayState.color);
		view.blockCountText.setText(String.format(
				view.getResources().getString(R.string.square_fw_block_count),
				Integer.valueOf(AppManager.getInstance(view.getContext())
						.getTotalBlockCount())));
		view.flowText.setText(""
				+ FlowUtil.formatBytes(AppManager.getInstance(
						view.getContext()).getTotalFlow()));
		view.listAdapter = new AppListAdapter(view.getContext(), list);
		view.listAdapter.setBgColor(view.displayState.color);
		view.appListView.setOnClickListener(new AppItemActionListener(view,
				list));
		view.appListView.setAdapter(view.listAdapter);
		view.appListView.setSelectionFromTop(view.displayState.firstVisiblePosition,
				view.displayState.scrollTop);
	}

	static void reloadApps(MainContentView view, boolean shuffle,
			boolean showLoadingView) {
		view.loadApps(shuffle, false);
	}

	/**
	 * Does nothing while the list is scrolling or the host is finishing, so no load starts
	 * mid-scroll. With showLoadingView set, the list and state views are hidden; showApps makes
	 * them visible again.
	 */
	final void loadApps(boolean shuffle, boolean showLoadingView) {
		if (!displayState.scrolling && !host.isFinishing()) {
			if (showLoadingView) {
				// Toggle loading view and state view
				appListView.setVisibility(View.GONE);
				stateView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}

			new LoadAppsTask(this).execute(shuffle);
		}
	}

	/**
	 * Replaces any running timer. A new daemon timer is created only if the firewall proxy is
	 * running, and it fires RefreshTimerTask every 10 s, starting 10 s from now.
	 */
	private void restartRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}

		if (FireWallProxy.isRunning()) {
			refreshTimer = new Timer("RefreshTimer", true);
			refreshTimer.scheduleAtFixedRate(new RefreshTimerTask(this), 10000,
					10000);
		}
	}

	/**
	 * Picks the next sort order from the OrderSwitchMap.INDEX entry for the current orderType,
	 * read at orderType - 1, so orderType must be at least 1. Entry 1 moves to order 2, entries 2
	 * and 3 move to order 4, and entry 4 moves to order 1, each with its title and color; any
	 * other entry leaves the state unchanged.
	 */
	static void switchOrder(MainContentView view) {
		switch (OrderSwitchMap.INDEX[view.displayState.orderType - 1]) {
		case 1:
			view.displayState.orderType = 2;
			view.displayState.titleRes = R.string.block_save_flow;
			view.displayState.color = view.getContext().getResources()
					.getColor(R.color.save_flow);
			break;
		case 2:
			view.displayState.orderType = 4;
			view.displayState.titleRes = R.string.use_flow;
			view.displayState.color = view.getContext().getResources()
					.getColor(R.color.use_flow);
			break;
		case 3:
			view.displayState.orderType = 4;
			view.displayState.titleRes = R.string.use_flow;
			view.displayState.color = view.getContext().getResources()
					.getColor(R.color.use_flow);
			break;
		case 4:
			view.displayState.orderType = 1;
			view.displayState.titleRes = R.string.block_count;
			view.displayState.color = view.getContext().getResources()
					.getColor(R.color.count);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the installed apps in the current order and sets each app's value and total texts
	 * from the same INDEX entry. Entry 1 gives counts with the count unit, entry 2 estimated saved
	 * bytes, entry 4 used flow, and other entries null texts. A null array from FrontAppWatcher
	 * gives an empty list.
	 */
	static List buildAppList(MainContentView view) {
		List list = new ArrayList<>();
		InstalledAppInfo[] infos = FrontAppWatcher.getInstalledAppArray(
				view.getContext(), view.displayState.orderType);
		if (infos != null) {
			for (InstalledAppInfo info : infos) {
				int blockCount = info.getBlockCount();
				int totalBlockCount = info.getTotalBlockCount();
				String text = null;
				String totalText = null;
				long savedBytes = FlowUtil.estimateSavedBytes(blockCount);
				long totalSavedBytes = FlowUtil
						.estimateTotalSavedBytes(totalBlockCount);
				FlowUtil.estimateTotalSavedTime(totalBlockCount);
				long flow = info.getFlow();
				long totalFlow = info.getTotalFlow();
				switch (OrderSwitchMap.INDEX[view.displayState.orderType - 1]) {
				case 1:
					text = String.valueOf(blockCount)
							+ view.getContext().getString(R.string.unit_count);
					totalText = String.valueOf(totalBlockCount)
							+ view.getContext().getString(R.string.unit_count);
					break;
				case 2:
					text = FlowUtil.formatBytes(savedBytes);
					totalText = FlowUtil.formatBytes(totalSavedBytes);
					break;
				case 4:
					text = FlowUtil.formatBytes(flow);
					totalText = FlowUtil.formatBytes(totalFlow);
					break;
				default:
					break;
				}
				info.setValueText(text);
				info.setTotalText(totalText);
				list.add(info);
			}
			AppManager.getInstance(view.getContext()).getTotalBlockCount();
			AppManager.getInstance(view.getContext()).getTotalFlow();
			AppManager.getInstance(view.getContext()).getTotalSavedFlow();
		}
		return list;
	}

	/**
	 * Full reload with the loading view, then a timer restart, which also leaves no timer if the
	 * proxy is no longer running.
	 */
	public final void refresh() {
		loadApps(false, true);
		restartRefreshTimer();
	}

	@Override
	public final void onPackageAdded(String pP_packageName) {
		new StringBuilder("Package Installed:").append(pP_packageName);
		DebugLog.debug();
		if (!host.isFinishing()) {
			loadApps(false, false);
		}
	}

	@Override
	public final void onPackageRemoved(String pP_packageName) {
		new StringBuilder("Package Removed:").append(pP_packageName);
		DebugLog.debug();
		if (!host.isFinishing()) {
			loadApps(false, false);
		}
	}

	public final void restartTimer() {
		restartRefreshTimer();
	}

	/**
	 * Cancels the timer; the next refresh creates a new one through restartRefreshTimer.
	 */
	public final void stopTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
		}
	}

	public void setHost(Activity host) {
		this.host = host;
	}

}
