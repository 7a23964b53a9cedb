/*
 * Main screen holding four flip views (acceleration, firewall, customer service, purchase) plus
 * promotion and bonus notices. onCreate wires the views, starts account and payment tasks and
 * handles a jump target. onResume registers the VPN receiver, starts an app scan and shows pending
 * notices. Focus gains animate the flips; the first one also shows the help overlay and registers
 * the focus observer. Callbacks such as state changes and payment results become SquareHandler
 * messages.
 */
package cc.calmenix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppLoadListener;
import cc.calmenix.appmanager.LoadAppsTask;
import cc.calmenix.custom_control.BonusNotify;
import cc.calmenix.custom_control.PromotionNotify;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.action.DownloadUpdateAction;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.observer.Observer;
import cc.calmenix.observer.ObserverRegistry;
import cc.calmenix.pay.AccountRefreshTask;
import cc.calmenix.pay.AutoAccountTask;
import cc.calmenix.pay.PaymentStatusListener;
import cc.calmenix.pay.PaymentStatusTask;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.system.Refreshable;
import cc.calmenix.system.VpnServiceChangedReceiver;
import cc.calmenix.ui.accelerator.AccelerationActivity;
import cc.calmenix.ui.help.HelpDismissListener;
import cc.calmenix.ui.help.HelpFrameBuilder;
import cc.calmenix.ui.metro.AccelerationFlipView;
import cc.calmenix.ui.metro.CsFlipView;
import cc.calmenix.ui.metro.FirewallFlipView;
import cc.calmenix.ui.metro.FlipView;
import cc.calmenix.ui.metro.PurchaseFlipView;
import cc.calmenix.ui.purchase.NBDescActivity;
import cc.calmenix.ui.state.StateListener;
import cc.calmenix.ui.state.UiStateManager;
import cc.calmenix.update.UpdateStore;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.TelephonyInfo;

import com.google.android.gms.internal.CalmenixHelper;

import java.util.ArrayList;
import java.util.Timer;

/*
 * 功能概述
 *   UI模块的入口界面
 *   负责初始化基本应用运行所需环境，主要包括：
 *         初始化LoadApp等异步任务
 *         刷新各个加速,防火墙,服务和套餐信息
 *         生成新手指引。
 * */
public class SquareActivity extends Activity 
	implements AppLoadListener, PaymentStatusListener, Refreshable, StateListener, HelpDismissListener 
{
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	private static SquareActivity instance = null;
	
	private CalmenixBanner banner;
	AccelerationFlipView accelerationFlip;
	FirewallFlipView firewallFlip;
	private CsFlipView csFlip;
	PurchaseFlipView purchaseFlip;
	/**
	 * Filled in onCreate in display order; SquareHandler message 1 indexes it by arg1, so this
	 * order is the flip order.
	 */
	ArrayList<FlipView> flipViews;
	
	PromotionNotify promotionNotify;
	BonusNotify bonusNotify;
	
	private VpnServiceChangedReceiver vpnReceiver = null;
	private AutoAccountTask payTask = null;
	private PaymentStatusTask payResult = null;
	/**
	 * Package-private so SquareHandler and SquareStateListener can post to it; the package-private
	 * notices and flip views are read by the handler for the same reason.
	 */
	Handler handler = new SquareHandler(this);
	private Timer timer = null;
	/**
	 * Non-null while a scan runs; onLoadFinished clears it so that a later onResume may start
	 * another scan.
	 */
	private LoadAppsTask appScanTask = null;
	/**
	 * Set by the StartAcc action in onCreate or onNewIntent and consumed by the next onResume.
	 */
	private boolean startAccOnResume = false;
	private HelpFrameBuilder helpBuilder = null;
	/**
	 * Limits the help overlay and the observer registration to the first focus gain.
	 */
	private boolean firstFocus = true;
	private Observer focusListener = new SquareStateListener(this);
	
	public static void startSquare(Activity parent) {
		Intent toM = new Intent(parent, SquareActivity.class);
		toM.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		parent.startActivity(toM);
	}
	
	public static void startSquareJump(Activity parent, int target) {
		Intent toM = new Intent(parent, SquareActivity.class);
		toM.setAction("action.calmenix.jump");
		toM.putExtra("target", target);
		parent.startActivity(toM);
	}
	
	@Override
	public final void onLoadStarted() {}

	@Override
	public final void onStateChanged(int newState) {
		// Forwarded through the handler rather than applied here; the new state rides in arg1 to
		// SquareHandler case 4.
		handler.obtainMessage(4, newState, 0).sendToTarget();
	}
	
	@Override
	public final void onSucceed(PaymentStatusTask task) {
		int version = task.getVersion();
		payResult = null;
		// The task reference is dropped before the check, so it is released even when the activity
		// is finishing.
		if (!isFinishing())
			scheduleBonusNotify(version);
	}

	@Override
	public final void onDismiss() {
		// Records the help dismissal under this class's simple name, the same key that onCreate
		// passes to isShown.
		DaoManager.getInstance(this).getFDao2().recordDismissed(getClass().getSimpleName());
	}

	void scheduleBonusNotify(int version) {
		Message msg = handler.obtainMessage(3);
		msg.arg1 = version;
		// Delayed 1500 ms; SquareHandler calls this again while the promotion notice is showing,
		// so the bonus notice waits for it.
		handler.sendMessageDelayed(msg, 1500);
	}
	
	@Override
	public final void onFail(PaymentStatusTask task) {
		payResult = null;
		if (isFinishing())
			return;
	}

	@Override
	public final void onLoadFinished() {
		appScanTask = null;
		if (!isFinishing()) {
			refreshFlipViews();
		}
	}
	
	public static void startAccelerationSquare(Activity parent) {
		Intent toM = new Intent(parent, SquareActivity.class);
		toM.setAction("calmenix.intent.action.StartAcc");
		parent.startActivity(toM);
	}

	private void refreshFlipViews() {
		accelerationFlip.refresh();
		firewallFlip.refresh();
		csFlip.refresh();
		purchaseFlip.refresh();
	}

	@Override
	public final void refresh() {
		accelerationFlip.refreshOnResume();
		firewallFlip.refreshOnResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of a VPN permission request; 65432 and 65433 differ only in the mode passed to
		// startFirewallService (1 or 2). A refusal resets the UI state to 0 and refreshes all four
		// flip views.
		if (requestCode == 65432) {
			if (resultCode == RESULT_OK) {
				CalmenixHelper.onVpnPermissionGranted(this);
				FireWallProxy.startFirewallService(this, 1);
			} else {
				CalmenixHelper.onVpnPermissionRefused(this);
				UiStateManager.setState(0);
				refreshFlipViews();
			}
		}
		if (requestCode == 65433) {
			if (resultCode == RESULT_OK) {
				CalmenixHelper.onVpnPermissionGranted(this);
				FireWallProxy.startFirewallService(this, 2);
			} else {
				CalmenixHelper.onVpnPermissionRefused(this);
				UiStateManager.setState(0);
				refreshFlipViews();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (instance != this) {
			instance = this;
		}
		
		TelephonyInfo.initialize(this);
		AccountRefreshTask refreshTask = new AccountRefreshTask(this);
		refreshTask.markForceRefresh();
		refreshTask.execute();

		flipViews = new ArrayList<FlipView>();
		setContentView(R.layout.activity_squares);
		
		banner = (CalmenixBanner)findViewById(R.id.banner_square);
		// Must come before setSubTitle(int), which ignores the call until the banner has an
		// activity.
		banner.setDelegation(this);
		banner.setSubTitle(R.string.sub_square);
		banner.showShareButton();
		
		accelerationFlip = (AccelerationFlipView) findViewById(R.id.acceleration);
        accelerationFlip.setHostActivity(this);
        accelerationFlip.setContentLayout(R.layout.square_acceleration_front);
        flipViews.add(accelerationFlip);

		firewallFlip = (FirewallFlipView) findViewById(R.id.firewall);
		firewallFlip.setContentLayout(R.layout.square_firewall_front);
		firewallFlip.setHostActivity(this);
        flipViews.add(firewallFlip);
        
        csFlip = (CsFlipView) findViewById(R.id.client_service);
		csFlip.setContentLayout(R.layout.square_cs_front);
		csFlip.setHostActivity(this);
        flipViews.add(csFlip);
        
		purchaseFlip = (PurchaseFlipView) findViewById(R.id.purchase);
		purchaseFlip.setContentLayout(R.layout.square_purchase_front);
		purchaseFlip.setHostActivity(this);
        flipViews.add(purchaseFlip);
        
        promotionNotify = (PromotionNotify)findViewById(R.id.promotion_notify);
        bonusNotify = (BonusNotify)findViewById(R.id.bonus_notify);
        
		// Only created here; it is registered in onResume and unregistered in onPause.
		vpnReceiver = new VpnServiceChangedReceiver(this);
		payTask = new AutoAccountTask(this);
		payTask.execute();
	
		Intent intent = getIntent();
		String action = intent.getAction();
		if ("action.calmenix.jump".equals(action)) {
			// A jump intent without the extra reads target 3, which opens
			// AccelerationActivity.startActivity; 2 uses startClearTop; any other value opens
			// nothing.
			int target = intent.getIntExtra("target", 3);
			switch (target) {
			case 2:
				AccelerationActivity.startClearTop(this);
				break;
			case 3:
				AccelerationActivity.startActivity(this);
				break;
			default:
				break;
			}
		}
		
		UiStateManager.addListener(this);
		// The service start is deferred to onResume, which reads and clears this flag.
		if ("calmenix.intent.action.StartAcc".equals(action))
			startAccOnResume = true;
		
		// The help overlay is built only when this stored check passes for the class name, and it
		// is shown on the first window focus.
		if (DaoManager.getInstance(this).getFDao2().isShown(getClass().getSimpleName())) {
			helpBuilder = new HelpFrameBuilder(this);
			helpBuilder.setDismissListener(this);
			helpBuilder.addBuildListener(accelerationFlip);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Undoes the observer registration from the first focus, and the UiStateManager listener
		// added in onCreate is removed too.
		ObserverRegistry.getInstance(this).removeObserver(65537, focusListener);
		UiStateManager.removeListener(this);
		
		if (instance != null)
			instance = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		DebugLog.logNewIntent();
		// Only the StartAcc action is acted on; the next onResume starts the service.
		if ("calmenix.intent.action.StartAcc".equals(intent.getAction())) {
			startAccOnResume = true;
		}
	}

	@Override
	public void onPause() {
        super.onPause();
        
        try {
        	// Unregistering a receiver that is not registered throws; that is swallowed here, as
        	// is a failed register in onResume.
        	unregisterReceiver(vpnReceiver);
        } catch (Exception e) {

        }
    }
		
	@Override
	public void onResume() {
        super.onResume();
        
        try {
        	vpnReceiver.register(this);
        } catch (Exception e) {
        	
        }
		
        // Starts a scan only when none is pending, so repeated resumes don't stack tasks.
        if (appScanTask == null) {
        	appScanTask = new LoadAppsTask(this);
        	appScanTask.setListener(this);
        	appScanTask.execute();
        }
		purchaseFlip.setNotify(DaoManager.getInstance(this).getLDao().getNotifyFlag());
        if (UpdateStore.hasPendingUpdate(this))
        	DownloadUpdateAction.sendDownloadUpdate(this);
        
        NBDescActivity.startIfEligible(this);
        
		// When the auto pref is set, the remaining flow is shown and message 2 runs 1500 ms later
		// to update the text and clear the pref, so this happens once per setting of the pref.
		if (AppPrefs.isPrefAutoF(this)) {
			long autoFCount = DaoManager.getInstance(this).getGDao().getRemainingFlow();
			promotionNotify.setFlow(autoFCount);
			handler.sendMessageDelayed(handler.obtainMessage(2), 1500);
		}
		
		if (startAccOnResume) {
			// Cleared before the call so that later resumes don't start the service again.
			startAccOnResume = false;
			FireWallProxy.startFirewallService(this, 2);
		}
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		new StringBuilder("[Focus]:").append(hasFocus);
		DebugLog.logFocus();
		if (hasFocus) {
			// Flips are staggered by 600 ms: with four views they start at 0, 600, 1200 and 1800
			// ms after each focus gain.
			for (int i = 0; i < flipViews.size(); ++i) {
		        Message msg = handler.obtainMessage(1);
		        msg.arg1 = i;
				handler.sendMessageDelayed(msg, i * 600);
			}
			if (firstFocus) {
				firstFocus = false;
				if (helpBuilder != null) {
					helpBuilder.applyBuildListeners();
					helpBuilder.show(this);
				}
				ObserverRegistry.getInstance(this).addObserver(65537, focusListener);
			}
		}
	}
	
}
