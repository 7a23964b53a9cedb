/*
 * Tile view for acceleration: it binds the start button and flow labels, toggles acceleration on
 * click, shows remaining and used flow while accelerating, and supplies two help steps to a
 * HelpFrameBuilder. When the start check returns code 8, it runs an AutoAccountTask and serves as
 * its WalletCallback: onReady spins the button, onError retries tryStart, and onClose shows a
 * failure toast. updateState mirrors the global state and, after a version change, starts
 * automatically once.
 */
package cc.calmenix.ui.metro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.RotatableButton;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.pay.AutoAccountTask;
import cc.calmenix.pay.WalletCallback;
import cc.calmenix.ui.accelerator.AccelerationActivity;
import cc.calmenix.ui.help.HelpBuildListener;
import cc.calmenix.ui.help.HelpFrameBuilder;
import cc.calmenix.ui.help.HelpStep;
import cc.calmenix.ui.state.FirewallStateViews;
import cc.calmenix.update.UpdateStore;
import cc.calmenix.util.AppUtils;

public final class AccelerationFlipView extends FlipView implements WalletCallback, HelpBuildListener {

	// 控件
	private RotatableButton startButton;
	private RelativeLayout msgContainer;
	private TextView flowText;
	private TextView descText;
	private LinearLayout flowContainer;
	// 已用流量
	private TextView usedFlowText;

	private TextView helpTitle;

	/**
	 * Running account task or null; while it is non-null no second task is started, and onError
	 * and onClose clear it.
	 */
	private AutoAccountTask task = null;

	public AccelerationFlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Checks the start conditions, then, by proxy state, stops acceleration, re-notifies an
	 * already running firewall, or starts the service in mode 2.
	 */
	final void tryStart() {
		int err = FirewallStateViews.checkStartCondition(getContext());
		if (err != 0) {
			// Code 8 starts an AutoAccountTask whose callbacks below handle the outcome; any other
			// nonzero code shows an error anchored to the button.
			if (err == 8) {
				if (task == null) {
					task = new AutoAccountTask(appContext);
					task.setListener(this);
					task.execute();
				}
			} else
				FirewallStateViews.showStartError(getContext(), err, startButton, 6);
			return;
		}
		// The button starts spinning before the state branch, and updateState stops it.
		startButton.startRotation(2000, 100);
		if (getHostActivity().isFinishing())
			return;
		boolean isRunning = FireWallProxy.isRunning();
		boolean isAccelerating = FireWallProxy.isAccelerating();
		// Acceleration is checked before isRunning, so an accelerating service is stopped rather
		// than re-notified.
		if (isAccelerating) {
			FireWallProxy.stopFirewall(hostActivity.get());
			descText.setText(R.string.state_acc_breaking);
		} else if (isRunning) {
			FireWallProxy.setVpnGranted(true);
			FireWallProxy.notifyScreenLock(appContext);
		} else {
			descText.setText(R.string.state_acc_linking);
			FireWallProxy.startFirewallService(hostActivity.get(), 2);
		}
	}

	/**
	 * Shows remaining account flow and used flow, formatted as sizes, only while accelerating;
	 * otherwise it hides the message area. It returns early once the host activity is gone or
	 * finishing.
	 */
	private void refreshFlowInfo() {
		Activity host = hostActivity.get();
		if (host == null || host.isFinishing())
			return;
		if (FireWallProxy.isAccelerating()) {
			long flow = 0;
			flow = DaoManager.getInstance(host).getAccountDao().getRemainingFlow();
			flowText.setText(AppUtils.formatFileSize(flow));
			usedFlowText.setText(AppUtils.formatFileSize(DaoManager.getInstance(getContext()).getMainDao().getUsedFlow()));
			flowContainer.setVisibility(View.VISIBLE);
			msgContainer.setVisibility(View.VISIBLE);
		} else
			msgContainer.setVisibility(View.GONE);
	}

	@Override
	protected final void refreshContent() {
		refreshFlowInfo();
	}

	public final void updateState(int globalState) {
		startButton.stopRotation();
		startButton.setVisibility(View.VISIBLE);
		FirewallStateViews.setAccButtonState(startButton, globalState);
		FirewallStateViews.setAccStateText(descText, globalState);
		// The automatic start after a version change needs the start conditions to pass, and the
		// stored previous version is cleared first so it happens only once.
		if (UpdateStore.checkVersionChange(appContext) && FirewallStateViews.checkStartCondition(appContext) == 0) {
			UpdateStore.clearPreviousVersion(appContext);
			tryStart();
		}
	}

	/**
	 * Called by FlipView.setContentLayout after inflation; the button's clicks go through
	 * AccelerationClickListener to tryStart.
	 */
	@Override
	protected final void bindViews(View view) {
		startButton = (RotatableButton) view.findViewById(R.id.square_acc_start);
		msgContainer = (RelativeLayout) view.findViewById(R.id.square_acc_msg_container);
		flowText = (TextView) view.findViewById(R.id.square_acc_flow);
		descText = (TextView) view.findViewById(R.id.acc_desc);
		flowContainer = (LinearLayout) view.findViewById(R.id.acc_flow_container);
		usedFlowText = (TextView) view.findViewById(R.id.square_acc_flow_used);
		helpTitle = (TextView) view.findViewById(R.id.help_title);
		startButton.setOnClickListener(new AccelerationClickListener(this));
	}

	/**
	 * Adds two steps, pointing at the start button and the help title, with ids 1 and 2 so a
	 * repeated onBuild does not duplicate them in the builder. The bounds are the views' window
	 * positions at the time onBuild runs.
	 */
	@Override
	public final void onBuild(HelpFrameBuilder builder) {
		// 开始按钮
		HelpStep hs = new HelpStep();
		hs.id = 1;
		hs.bounds = FirewallStateViews.getViewRectInWindow(startButton);
		// 箭头居左、上下居中
		hs.arrowGravity = 17;
		// 左右距离略做调整
		hs.arrowOffsetX = 0.4f;
		// 17 is bit 1 (left) plus bit 16 (vertical center), so the arrow sits left of the button,
		// and arrowOffsetX 0.4 then moves it right by 40 percent of the button width.
		hs.arrowResId = R.drawable.help_arrow_right;
		// 提示框居左、在下
		hs.tipGravity = 9;
		// tipGravity 9 is left (1) plus below (8); tipOffsetX 1 moves the tip right by one full
		// button width from its place left of the arrow.
		hs.tipOffsetX = 1f;
		// 微量上移
		hs.tipOffsetY = -0.1f;
		hs.textResId = R.string.help_acc_start;
		builder.addStep(hs);
		// “帮助”标题栏空白处
		hs = new HelpStep();
		hs.id = 2;
		hs.bounds = FirewallStateViews.getViewRectInWindow(helpTitle);
		// 箭头居右、上下居中
		hs.arrowGravity = 18;
		// 左侧微量调整
		hs.arrowOffsetX = -0.7f;
		// 18 is right (2) plus vertical center (16); -0.7 pulls the arrow back left by 70 percent
		// of the title width.
		hs.arrowResId = R.drawable.help_arrow_left;
		// 提示框居右、在上
		hs.tipGravity = 6;
		// tipGravity 6 is right (2) plus top-aligned (4), relative to the arrow.
		hs.textResId = R.string.help_acc_empty_area;
		builder.addStep(hs);
	}

	@Override
	protected final void launchTarget() {
		Activity host = hostActivity.get();
		if (host!=null) {
			host.startActivity(new Intent(host, AccelerationActivity.class));
		}
	}

	/**
	 * Same refresh as refreshContent, for use when the host resumes.
	 */
	public final void refreshOnResume() {
		refreshFlowInfo();
	}

	/**
	 * These WalletCallback hooks return early once the host activity is gone or finishing, since
	 * they touch the views.
	 */
	@Override
	public final void onReady() {
		Activity activity = this.getHostActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		startButton.startRotation(2000, 100);
	}

	@Override
	public final void onError() {
		// Cleared first so the retry in tryStart can launch a fresh task if the check returns 8
		// again.
		task = null;
		Activity activity = this.getHostActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		startButton.stopRotation();
		tryStart();
	}

	@Override
	public final void onClose() {
		// Cleared so a later click can start a new account task, then the failure is reported with
		// a toast anchored to the button.
		task = null;
		Activity activity = this.getHostActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		startButton.stopRotation();
		ToastHelper.makeAnchoredToast(appContext, R.string.setting_account_auto_failed, 1, startButton, 6).show();
	}
}
