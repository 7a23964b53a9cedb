/*
 * Lets the user pick one of three network policies with round animated buttons and shows the apps
 * under the chosen policy in a bordered grid, with a triangle pointer that slides under the chosen
 * button. Touches reach selectPolicy through ButtonTouchListener. It either switches the displayed
 * policy or, when the grid has selected apps, animates them onto the touched button and stores the
 * new policy through AppManager. Work is deferred through numbered handler messages: stepTriangle
 * reposts message 8, initPolicyButtons reposts message 2, and message 4 carries a policy code in
 * arg1. Static fields keep the loaded app list across instances.
 */
package cc.calmenix.ui.firewall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.FrontAppWatcher;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.appmanager.PackageEventListener;
import cc.calmenix.custom_control.AnimateCircleButton;
import cc.calmenix.custom_control.AppItem;
import cc.calmenix.custom_control.BorderedGridView;
import cc.calmenix.custom_control.FloatPoint;
import cc.calmenix.ui.CalmenixBanner;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;

public class ChangePolicyActivity extends Activity {

	/**
	 * Shared by every instance of this activity; loadAppItems replaces appList and refills
	 * appItems from it.
	 */
	static ArrayList<InstalledAppInfo> appList;

	static ArrayList<AppItem> appItems;

	static int selectedPolicy = 0;

	static Hashtable<Integer, AnimateCircleButton> buttonsByPolicy = new Hashtable<Integer, AnimateCircleButton>();

	AnimateCircleButton wifiButton;
	AnimateCircleButton allButton;
	AnimateCircleButton allRefuseButton;

	AnimateCircleButton selectedButton;

	BorderedGridView gridView;

	private ChangePolicyItemListener itemListener;

	/**
	 * X position the triangle pointer slides toward; it is set from a button's center in
	 * selectPolicy, onActivityResult and initPolicyButtons.
	 */
	float targetX;

	/**
	 * Current X of the triangle pointer; each stepTriangle call advances it by step.
	 */
	float triangleX;

	/**
	 * Amount added to triangleX on each call, one tenth of the distance to targetX; 0 means the
	 * pointer is at rest.
	 */
	float step;

	ImageButton searchButton;

	private ImageView logoView;

	private ImageView backButton;

	CalmenixBanner banner;

	private boolean firstFocus = true;

	private PackageEventListener packageListener;

	private View.OnTouchListener buttonTouchListener = new ButtonTouchListener(this);

	Handler handler = new ChangePolicyHandler(this);

	/**
	 * Draws the grid border with a pointer at targetX. The edges are the scroll view's bounds
	 * widened by 3, and the bottom is widened by the triangle size of 20 as well. A scroll view
	 * spanning 10 to 500 gives left and right edges of 7 and 503.
	 */
	private void moveTriangle(float targetX) {
		float paddingX = 3.0f;
		// An X of exactly 0 turns the pointer off instead of drawing it at the left edge.
		if (targetX == 0) {
			gridView.setTriangle(false);
		} else {
			gridView.setTriangle(true);
		}

		float size = 20.0f;
		gridView.setSizeOfTriangle(size);
		gridView.setEdgePara(gridView.getScrollView().getLeft() - paddingX, gridView
				.getScrollView().getRight() + paddingX, targetX, gridView
				.getScrollView().getTop() - paddingX, gridView.getScrollView()
				.getBottom()
				+ paddingX + size);
		gridView.invalidate();
		gridView.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears focus on all three buttons, then focuses only the one whose id matches v, so any
	 * other id leaves none focused; each button is invalidated so the change is redrawn.
	 */
	private void focusButton(View v) {
		wifiButton.setFocused(false);
		allButton.setFocused(false);
		allRefuseButton.setFocused(false);

		switch (v.getId()) {
		case R.id.animate_btn_wifi:
			wifiButton.setFocused(true);
			break;
		case R.id.animate_btn_all:
			allButton.setFocused(true);
			break;
		case R.id.animate_btn_all_refuse:
			allRefuseButton.setFocused(true);
			break;
		default:
			break;
		}

		wifiButton.invalidate();
		allButton.invalidate();
		allRefuseButton.invalidate();
	}

	/**
	 * Moves the pointer one step toward targetX and reposts message 8 after 5 ms while step is
	 * non-zero. When the next step would reach or pass the target, the pointer snaps to targetX
	 * and step becomes 0, which ends the reposting. Example: triangleX 100 and targetX 300 give
	 * step 20; the pointer visits 120 through 280, and the tenth call lands on 300.
	 */
	static void stepTriangle(ChangePolicyActivity activity, float step) {
		if (activity.triangleX < activity.targetX
				&& activity.triangleX + activity.step >= activity.targetX
				|| activity.triangleX > activity.targetX
				&& activity.triangleX + activity.step <= activity.targetX) {
			// The next step would pass the target, so stop on it
			activity.step = 0.0f;
			activity.triangleX = activity.targetX;
			activity.moveTriangle(activity.triangleX);
		} else if (activity.step != 0.0f) {
			activity.triangleX += activity.step;
			activity.moveTriangle(activity.triangleX);
			Message msg = activity.handler.obtainMessage(8,
					Float.valueOf(activity.step));
			activity.handler.sendMessageDelayed(msg, 5);
		}
	}

	/**
	 * Fetches the apps filed under policy from FrontAppWatcher and wraps each in an AppItem. The
	 * static appItems list is cleared and refilled rather than replaced, so anything holding that
	 * list sees the new contents.
	 */
	static void loadAppItems(ChangePolicyActivity activity, int policy) {
		appList = FrontAppWatcher.getAppsByPolicy(activity, policy);
		if (appItems == null) {
			appItems = new ArrayList<AppItem>();
		} else {
			appItems.clear();
		}
		new StringBuilder("Load item size:").append(appList.size());
		DebugLog.debug();
		for (InstalledAppInfo info : appList) {
			appItems.add(new AppItem(info));
		}
	}

	/**
	 * Handles a touch on a policy button and always returns false. Animations are stopped and the
	 * app name is hidden first; if the grid is still removing views, nothing else happens. When
	 * useAnimation is off or getSelectedApps returns null, the button becomes the displayed
	 * policy. Otherwise the selected apps move to the new button's policy, and touching the
	 * already selected button does nothing.
	 */
	final boolean selectPolicy(AnimateCircleButton newButton,
			boolean useAnimation) {
		wifiButton.stopAnimation();
		allButton.stopAnimation();
		allRefuseButton.stopAnimation();

		gridView.hideAppName();

		// A touch that arrives while the grid removes views returns here, before targetX or
		// selectedButton change.
		synchronized (this) {
			if (gridView.isRemovingViews()) {
				return false;
			}
		}
		int policy;

		targetX = newButton.getCenterX();

		// Policy codes are wifi 1, all 3 and all refused 0, and an unknown id falls back to 1;
		// onActivityResult matches app status against the same codes.
		switch (newButton.getId()) {
		case R.id.animate_btn_wifi:
			policy = 1;
			break;
		case R.id.animate_btn_all:
			policy = 3;
			break;
		case R.id.animate_btn_all_refuse:
			policy = 0;
			break;

		default:
			policy = 1;
			break;
		}

		if (!useAnimation || gridView.getSelectedApps() == null) {
			gridView.setRemoveViewHold(false);

			selectedButton = newButton;

			focusButton(selectedButton);
			selectedButton.startRotation(800, 0);

			// The slide takes ten steps from the current pointer position; stepTriangle snaps the
			// last one onto the target.
			step = (targetX - triangleX) / 10;

			Message msg = handler.obtainMessage(8, Float.valueOf(step));
			handler.sendMessage(msg);

			msg = handler.obtainMessage(4);
			msg.arg1 = policy;
			// Message 4, with the policy in arg1, is delayed 400 ms behind the immediate message 8
			// that starts the slide.
			handler.sendMessageDelayed(msg, 400);
		} else {
			if (newButton != selectedButton) {
				// Holds view removal in the grid while the selected apps animate toward the new
				// button.
				gridView.setRemoveViewHold(true);

				final int[] location = new int[2];
				// The target point uses the button's center X and the top of its on-screen
				// location.
				newButton.getLocationOnScreen(location);
				int locationY = location[1];

				FloatPoint target = new FloatPoint(targetX, locationY);
				gridView.animateToPoint(target);

				Message msg = handler.obtainMessage(1);
				// Message 1 follows one second after the animation starts.
				handler.sendMessageDelayed(msg, 1000);

				ArrayList<InstalledAppInfo> selectedApps = gridView
						.getSelectedApps();
				// The new policy is stored for the selected apps at once, while the animation is
				// still running.
				AppManager.getInstance(this).setPolicyForApps(
						selectedApps, policy);
			}
		}
		return false;
	}

	/**
	 * Sets the labels and styles of the three buttons and parks the pointer under selectedButton
	 * with step 0, so nothing slides. Until the grid's scroll view has a positive on-screen x and
	 * y, it retries through message 2 every 30 ms, so the pointer is placed only once that
	 * position exists.
	 */
	static void initPolicyButtons(ChangePolicyActivity activity) {
		int[] location = new int[2];
		activity.gridView.getScrollView().getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (x > 0 && y > 0) {
			activity.wifiButton.setLabel(activity.getResources().getString(
					R.string.wifi_permitted));
			activity.wifiButton.setStyle(0);
			activity.allButton.setLabel(activity.getResources().getString(
					R.string.all_permitted));
			activity.allButton.setStyle(0);
			activity.allRefuseButton.setLabel(activity.getResources()
					.getString(R.string.all_refused));
			// Only the refuse button gets style 1.
			activity.allRefuseButton.setStyle(1);
			float centerX = activity.selectedButton.getCenterX();
			activity.moveTriangle(centerX);
			activity.triangleX = centerX;
			activity.targetX = centerX;
			activity.step = 0.0f;
			activity.selectedButton.setFocused(true);
			activity.focusButton(activity.selectedButton);
		} else {
			// Grid not laid out yet, try again shortly
			Message msg = activity.handler.obtainMessage(2);
			activity.handler.sendMessageDelayed(msg, 30);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// Result from the search screen: only RESULT_OK is handled, and the searchResultApp extra
		// is matched by equals against AppManager's full app list.
		case 65436: {
			if (resultCode != RESULT_OK) {
				break;
			}
			final InstalledAppInfo result = intent
					.getParcelableExtra("searchResultApp"); //$NON-NLS-1$

			for (final InstalledAppInfo app : AppManager.getInstance(this)
					.getAllApps()) {
				if (app.equals(result)) {
					AnimateCircleButton targetButton = null;
					// App status uses the policy codes of selectPolicy: 0 refused, 1 wifi, 3 all.
					switch (app.getStatus()) {
					case 0:
						targetButton = allRefuseButton;
						break;
					case 1:
						targetButton = wifiButton;
						break;
					case 3:
						targetButton = allButton;
						break;
					default:
						break;
					}
					// If the app's policy is already on screen, the grid highlights the app
					// directly without changing the selection.
					if (targetButton == selectedButton) {
						gridView.highlightApp(app);
						return;
					}
					// not last selected
					selectedButton = targetButton;
					focusButton(selectedButton);
					targetX = selectedButton.getCenterX();

					// Otherwise the pointer slides to the new button as in selectPolicy. Message 4
					// carries the app's status after 400 ms, and message 16 carries the app itself
					// after 1100 ms.
					step = (targetX - triangleX) / 10;

					Message msg = handler.obtainMessage(8, Float.valueOf(step));
					handler.sendMessage(msg);

					msg = handler.obtainMessage(4);
					msg.arg1 = app.getStatus();
					handler.sendMessageDelayed(msg, 400);

					msg = handler.obtainMessage(16);
					msg.obj = app;
					handler.sendMessageDelayed(msg, 1100);
					// Only the first matching app is handled.
					break;
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_policy);

		wifiButton = (AnimateCircleButton) findViewById(R.id.animate_btn_wifi);
		allButton = (AnimateCircleButton) findViewById(R.id.animate_btn_all);
		allRefuseButton = (AnimateCircleButton) findViewById(R.id.animate_btn_all_refuse);
		searchButton = (ImageButton) findViewById(R.id.search_button);
		logoView = (ImageView) findViewById(R.id.calmenix_logo);
		backButton = (ImageView) findViewById(R.id.back_button);

		banner = (CalmenixBanner) findViewById(R.id.banner_setting);
		logoView.setOnClickListener(new ChangePolicyBackClickListener(this));
		backButton.setOnClickListener(new ChangePolicyCloseClickListener(this));

		banner.setSearchEnabled(true);
		banner.setBackEnabled(true);

		banner.setDelegation(this);
		banner.hideActionButtons();
		banner.setTitle(R.string.flow_control);
		banner.setSubTitle(R.string.sub_flow_control);

		wifiButton.setOnTouchListener(buttonTouchListener);
		allButton.setOnTouchListener(buttonTouchListener);
		allRefuseButton.setOnTouchListener(buttonTouchListener);

		wifiButton.setIcon(R.drawable.ic_wifi);
		wifiButton.setIconActive(R.drawable.ic_wifi_active);

		allButton.setIcon(R.drawable.ic_wifi_cell);
		allButton.setIconActive(R.drawable.ic_wifi_cell_active);

		allRefuseButton.setIcon(R.drawable.ic_wifi_cell);
		allRefuseButton.setIconActive(R.drawable.ic_wifi_cell_active);

		// The all button is the starting selection, so the first message 4 carries policy 3.
		selectedButton = allButton;

		buttonsByPolicy.put(0, wifiButton);
		buttonsByPolicy.put(1, allButton);
		buttonsByPolicy.put(2, allRefuseButton);

		gridView = (BorderedGridView) findViewById(R.id.borderedGridView);
		gridView.setShowTipWaitSecond(10);

		// Registered here and removed in onDestroy, so the listener lasts for the whole life of
		// the activity.
		this.packageListener = new ChangePolicyPackageListener(this);
		AppManager.getInstance(this).addListener(this.packageListener);

		gridView.getScrollView()
				.setOnTouchListener(new ChangePolicyTouchListener(this));

		itemListener = new ChangePolicyItemListener(this);

		searchButton.setOnClickListener(new ChangePolicySearchClickListener(
				this));

		// Message 4 carries the selected button's policy code; since selectedButton was just set
		// to allButton, the allButton comparison is the one that sets arg1.
		final Message msg = handler.obtainMessage(4);

		if (selectedButton == wifiButton) {
			msg.arg1 = 1;
		}
		if (selectedButton == allButton) {
			msg.arg1 = 3;
		}
		if (selectedButton == allRefuseButton) {
			msg.arg1 = 0;
		}

		handler.sendMessage(msg);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppManager.getInstance(this).removeListener(this.packageListener);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with onResume, so the grid gives no item callbacks and runs no tip timer while
		// the activity is paused.
		gridView.cancelTipTimer();
		gridView.removeListener(itemListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		gridView.startTipTimer();

		// Message 2 is the same message initPolicyButtons reposts while waiting for layout; here
		// it is delayed 400 ms after resume.
		Message msg = handler.obtainMessage(2);
		handler.sendMessageDelayed(msg, 400);

		gridView.addListener(itemListener);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Any touch on the activity restarts the grid's tip timer.
		gridView.startTipTimer();

		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only the first time the window gains focus. It resends message 4 with the selected
		// policy and message 8 with the current step, which is 0 unless a slide is under way.
		if (!hasFocus || !this.firstFocus) {
			return;
		}
		this.firstFocus = false;
		Message msg = handler.obtainMessage(4);

		if (selectedButton == wifiButton) {
			msg.arg1 = 1;
		}
		if (selectedButton == allButton) {
			msg.arg1 = 3;
		}
		if (selectedButton == allRefuseButton) {
			msg.arg1 = 0;
		}

		handler.sendMessage(msg);

		msg = handler.obtainMessage(8, Float.valueOf(step));
		handler.sendMessage(msg);
	}

}
