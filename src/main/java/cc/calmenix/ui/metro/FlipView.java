/*
 * Base tile view. setContentLayout inflates a layout into it, lets the subclass bind views, and
 * routes touch events through FlipTouchListener to a GestureDetector backed by
 * FlipGestureListener. Subclasses override bindViews, launchTarget and refreshContent; refresh
 * calls refreshContent, and startFlipAnimation plays the shake cycle. setContentLayout has to run
 * before startFlipAnimation, since the listener is created there, and setHostActivity before any
 * method that reads the host.
 */
package cc.calmenix.ui.metro;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cc.calmenix.util.DebugLog;

import java.lang.ref.WeakReference;

public class FlipView extends FrameLayout {

	private View view;
	protected Context appContext;
	/**
	 * Held weakly so the tile does not keep a finished activity alive.
	 */
	protected WeakReference<Activity> hostActivity = null;
	private FlipGestureListener flipListener;
	GestureDetector gestureDetector;

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context.getApplicationContext();
	}

	protected void refreshContent() {
	}

	protected void bindViews(View view) {
		DebugLog.stub();
	}

	protected void launchTarget() {
		DebugLog.stub();
	}

	public final void setContentLayout(int layoutId) {
		view = LayoutInflater.from(appContext).inflate(layoutId, null);
		view.setVisibility(View.VISIBLE);
		addView(view);
		bindViews(view);
		setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
		flipListener = new FlipGestureListener(this);
		gestureDetector = new GestureDetector(appContext, flipListener);
		setLongClickable(true);
		setOnTouchListener(new FlipTouchListener(this));
	}

	public final void startFlipAnimation() {
		flipListener.playFlipCycle();
	}

	public final void refresh() {
		refreshContent();
	}

	protected final Activity getHostActivity() {
		return ((Activity) hostActivity.get());
	}

	public void setHostActivity(Activity host) {
		hostActivity = new WeakReference<Activity>(host);
	}

}
