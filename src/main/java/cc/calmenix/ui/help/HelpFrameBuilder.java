/*
 * Builds a full-screen translucent overlay that walks the user through help steps, each drawn as
 * an arrow image plus a tip text placed around a target rectangle. Callers add steps directly or
 * through build listeners, then call show, which draws any highlights, shows the first step and
 * attaches the overlay to the activity's content view. Each later click fades out the current
 * arrow and tip, and HelpAnimationListener then shows the next step and advances currentStep.
 * After the last step, a click hides the overlay, notifies the dismiss listener and runs the last
 * step's callback.
 */
package cc.calmenix.ui.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class HelpFrameBuilder extends FrameLayout implements View.OnClickListener {

	/**
	 * Arrow and tip of the step now on screen; set only when showStep runs with force, and removed
	 * by HelpAnimationListener before the next step is drawn.
	 */
	ImageView arrowImage = null;
	TextView tipView = null;

	/**
	 * Steps drawn together by show without being tracked as the current arrow and tip.
	 */
	private List<HelpStep> highlights;

	/**
	 * Ordered steps, read by index here and in HelpAnimationListener.
	 */
	List<HelpStep> steps;

	/**
	 * Index of the next step to show; it is incremented after each step is drawn, so it equals the
	 * number of steps shown so far.
	 */
	int currentStep;
	private int screenWidth;
	private int screenHeight;

	private float density;

	private int maskColor;
	private HelpDismissListener dismissListener = null;
	/**
	 * Number of entries in steps, kept equal to the list size by addStep.
	 */
	private int stepCount;

	private int horizontalMargin;
	private int verticalMargin;

	private List<HelpBuildListener> buildListeners;

	@SuppressWarnings("deprecation")
	public HelpFrameBuilder(Context context) {
		super(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		density = context.getResources().getDisplayMetrics().density;
		new StringBuilder("[#1635] Screen Width:").append(screenWidth)
				.append(", Screen Height:").append(screenHeight)
				.append(", Density:").append(density);
		DebugLog.debug();
		// Black at alpha 153 of 255, about 60 percent opaque.
		maskColor = Color.argb(153, 0, 0, 0);
		highlights = new ArrayList<HelpStep>();
		steps = new ArrayList<HelpStep>();
		stepCount = 0;
		currentStep = 0;
		// 4 dp in pixels; for example density 2.0 gives 8 px.
		horizontalMargin = (int) (4 * density);
		verticalMargin = (int) (4 * density);
		buildListeners = new ArrayList<HelpBuildListener>();
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds a tip TextView half the screen wide, placed relative to the arrow's layout params lp by
	 * the tipGravity bits: 8 below the arrow, 4 level with its top, 1 left of it, 2 right of it.
	 * The offsets are fractions of the target bounds' size.
	 */
	private void addTipView(FrameLayout.LayoutParams lp, HelpStep hs,
			boolean force) {
		int vw = screenWidth / 2;
		TextView rst = new TextView(getContext());
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(vw,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rst.setTextSize(16f);
		rst.setTextColor(Color.WHITE);
		rst.setGravity(Gravity.LEFT);
		int pl = (int) (6 * density);
		rst.setPadding(pl, pl, pl, pl);
		// 根据 flag 调整各个方向的坐标
		if ((hs.tipGravity & 8) == 8)
			flp.topMargin = lp.topMargin + lp.height + verticalMargin;
		if ((hs.tipGravity & 4) == 4)
			flp.topMargin = lp.topMargin;
		// tipOffsetY scales with the target height; for example -0.1 on a 200 px tall target moves
		// the tip up 20 px.
		flp.topMargin = flp.topMargin + (int) (hs.tipOffsetY * hs.bounds.height());
		if ((hs.tipGravity & 1) == 1)
			flp.leftMargin = lp.leftMargin - verticalMargin - vw;
		if ((hs.tipGravity & 2) == 2)
			flp.leftMargin = lp.leftMargin + verticalMargin + lp.width;
		flp.leftMargin = flp.leftMargin + (int) (hs.tipOffsetX * hs.bounds.width());
		// Keeps the tip inside the right screen edge; for example with screen 1080 and tip width
		// 540, a leftMargin of 700 becomes 1080 - 540 - margin.
		if (flp.leftMargin + vw > screenWidth)
			flp.leftMargin = screenWidth - vw - verticalMargin;
		rst.setText(hs.textResId);
		// Only forced steps become the tracked tip that advance later fades out.
		if (force)
			tipView = rst;
		addView(rst, flp);
	}

	/**
	 * Draws one step: an arrow ImageView placed around hs.bounds by the arrowGravity bits, then
	 * the tip placed from the arrow's position. With force set, the new arrow and tip become the
	 * current ones that the next click fades out.
	 */
	final void showStep(HelpStep hs, boolean force) {
		View overlay = new View(getContext());
		overlay.setBackgroundResource(R.drawable.help_selector);

		ImageView arrow = new ImageView(getContext());
		arrow.setImageResource(hs.arrowResId);
		arrow.setScaleType(ScaleType.FIT_XY);
		if (force)
			arrowImage = arrow;

		// Arrow width is the smaller of a quarter of the screen width and 60 dp, with height at
		// 0.788 of width; for example 1080 px at density 3 gives min(270, 180) = 180 wide and 141
		// tall.
		int w1 = (int) (screenWidth * 0.25f);
		int w2 = (int) (60f * density);
		int width = (w1 > w2 ? w2 : w1);
		int height = (int) (width * 0.788f);
		new StringBuilder("[#1635] arrow width:").append(width)
				.append(",height:").append(height);
		DebugLog.debug();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
				height);
		// 根据 flag 调整各个方向的坐标

		// 左
		if ((hs.arrowGravity & 1) == 1)
			lp.leftMargin = hs.bounds.left - width - horizontalMargin;
		// 右
		if ((hs.arrowGravity & 2) == 2)
			lp.leftMargin = hs.bounds.left + hs.bounds.width() + horizontalMargin;
		// arrowOffsetX shifts the arrow by a fraction of the target width; for example 0.4 on a
		// 300 px wide target adds 120 px.
		lp.leftMargin = lp.leftMargin + (int) (hs.bounds.width() * hs.arrowOffsetX);

		// 上
		if ((hs.arrowGravity & 4) == 4)
			lp.topMargin = hs.bounds.top - height - horizontalMargin;
		// 上下居中
		if ((hs.arrowGravity & 16) == 16)
			lp.topMargin = hs.bounds.top + (hs.bounds.height() - height) / 2;
		// 下
		if ((hs.arrowGravity & 8) == 8)
			lp.topMargin = hs.bounds.top + hs.bounds.height() + horizontalMargin;
		lp.topMargin = lp.topMargin + (int) (hs.bounds.height() * 0f);
		// The vertical bits are checked in the order top, center, bottom, so when more than one is
		// set the last match decides topMargin.
		addView(arrow, lp);
		// The tip is positioned from the arrow's final layout params, so it has to follow the
		// arrow placement.
		addTipView(lp, hs, force);
	}

	/**
	 * Moves to the next step. When a step is already shown, it fades out the arrow and tip over
	 * 500 ms and leaves the step change to HelpAnimationListener; on the first call from show it
	 * draws steps[currentStep] at once.
	 */
	private void advance() {
		new StringBuilder("[#1635] current:").append(currentStep);
		DebugLog.debug();

		if (arrowImage != null) {
			Animation anim = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			anim.setDuration(500);
			anim.setAnimationListener(new HelpAnimationListener(this));
			Animation anim2 = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			anim2.setDuration(500);
			arrowImage.startAnimation(anim);
			// Only the arrow animation carries a listener, so the step change happens once per
			// click, not once per animation.
			tipView.startAnimation(anim2);

		} else {
			showStep(steps.get(currentStep), true);
			currentStep++;
		}
	}

	/**
	 * Skips a step whose id matches one already added, since HelpStep.equals compares only id;
	 * inserting at stepCount keeps steps in the order they were added.
	 */
	public final HelpFrameBuilder addStep(HelpStep step) {
		if (!steps.contains(step)) {
			steps.add(stepCount, step);
			stepCount++;
		}
		return this;
	}

	public final HelpFrameBuilder setDismissListener(HelpDismissListener listener) {
		this.dismissListener = listener;
		return this;
	}

	/**
	 * A listener already registered is not added twice.
	 */
	public final HelpFrameBuilder addBuildListener(HelpBuildListener listener) {
		if (!buildListeners.contains(listener)) {
			buildListeners.add(listener);
		}
		return this;
	}

	/**
	 * Lets each registered listener add its steps; show returns early when no steps or highlights
	 * exist, so this has to run before show.
	 */
	public final void applyBuildListeners() {
		for (HelpBuildListener listener : buildListeners) {
			listener.onBuild(this);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public final void show(Activity activity) {
		// With nothing to show, the overlay is never attached.
		if (highlights.isEmpty() && stepCount == 0) {
			return;
		}
		for (HelpStep hs : highlights) {
			showStep(hs, false);
		}
		if (stepCount > 0) {
			advance();
		}
		setBackgroundColor(maskColor);
		// A click anywhere on the overlay either advances or dismisses.
		setOnClickListener(this);
		// Attached to the activity's content frame so it covers the app's views.
		ViewGroup decor = (ViewGroup) activity
				.findViewById(android.R.id.content);
		decor.addView(this);
		bringToFront();
		// Below API 19 the parent is re-laid-out and redrawn explicitly after the overlay is
		// added.
		if (android.os.Build.VERSION.SDK_INT < 19) {
			decor.requestLayout();
			decor.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		new StringBuilder("[#1635] step count:").append(stepCount)
				.append(", current:").append(currentStep);
		DebugLog.debug();
		// currentStep == stepCount means the last step is on screen, so this click dismisses; for
		// example with 2 steps, show makes currentStep 1, the first click draws step 2 and makes
		// it 2, and the second click dismisses.
		if (stepCount == 0 || currentStep == stepCount) {
			setVisibility(View.GONE);
			if (dismissListener != null) {
				dismissListener.onDismiss();
			}
			// The last step's callback runs here because HelpAnimationListener only runs callbacks
			// for steps it replaces.
			if (stepCount > 0) {
				HelpStep hs = steps.get(stepCount - 1);
				if (hs.callback != null) {
					hs.callback.run(getContext());
				}
			}
			return;
		}
		// 避免多次连击
		setEnabled(false);
		// Clicks stay disabled until HelpAnimationListener enables them again after the fade, so a
		// quick second click cannot start another transition.
		advance();
	}
}
