/*
 * Hosts a grid of app icon cells inside a scroll view, with an edge view behind it, a name label
 * that fades out, and a web-view tip panel that is shown on a timer. setContent builds one
 * fixed-size cell per AppItem and records it in itemViews. highlightApp copies a matching cell
 * into selectedItems and tells each listener, and animateToPoint and clearSelection then move and
 * remove the selected cells. Cell geometry lives in static fields that computeCellSize derives
 * from this view's width and relayout pushes to FixedGridLayout, so every instance shares it. When
 * the tip is dismissed on request, its wait time is stepped up and saved through AppPrefs.
 */
package cc.calmenix.custom_control;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class BorderedGridView extends FrameLayout {
	/**
	 * Must be an Activity, because both the constructor and hideTip cast it to one when reading or
	 * saving the tip time.
	 */
	private Context context;

	private AnimateEdgeView edgeView;
	ViewGroup scrollView;
	private ViewGroup gridLayout;
    private TextView noneItemText;
    //显示应用名称
    FrameLayout appNameContainer;
	TextView appNameText;
	
	/**
	 * Selected cells, each mapped to its AppItem. highlightApp fills it from itemViews, and
	 * clearSelection removes these cells from both maps.
	 */
	Hashtable<View, AppItem> selectedItems;
	/**
	 * Maps every cell built by setContent to the AppItem it shows. highlightApp searches it to
	 * find the cell for an app.
	 */
	private Hashtable<View, AppItem> itemViews;

	/**
	 * Each listener is called once per cell that highlightApp selects.
	 */
	ArrayList<ItemSelectionListener> listeners;
	private static  int cellPadding = 0;
	
	/*
	 * Determines the size of the grid cell
	 * the number of columns is then calculated according to the
	 * current width of this view.
	 */
	static int cellSize = 100;
	/**
	 * These static switches choose, for each transition type in the constructor, the custom
	 * animator, the platform default, or null, which turns that transition off.
	 */
	private static boolean useCustomAnimators = true;
	private static boolean changeAppearEnabled = true;
	private static boolean changeDisappearEnabled = true;
	private static boolean appearEnabled = true;
	private static boolean disappearEnabled = true;
	
	/**
	 * These are static like cellSize, so computeCellSize in one grid resizes icons for every grid.
	 * 84 and 6 hold only until the first computation.
	 */
	private static int iconSize = 84;
	private static int columnCount = 6;
	private Animator appearAnimator;
	private Animator disappearAnimator;
	private Animator changeAppearAnimator;
	private Animator changeDisappearAnimator;
	
	/**
	 * The platform default animators are read before setAnimator replaces them, so the constructor
	 * can still fall back to them.
	 */
	private Animator defaultChangeAppearAnimator;
	private Animator defaultChangeDisappearAnimator;
	private Animator defaultAppearAnimator;
	private Animator defaultDisappearAnimator;
	/**
	 * Created once, lazily, by setItemBackground and then shared by every cell that uses it.
	 */
	BitmapDrawable backgroundDrawable;
	private WebView tipWebView;

	FrameLayout tipFrame;
	/*
	 * 只要点击屏幕的提示就永远和这个时间一样，不缩短显示时间了。
	 */
	private static Boolean fixedTipTime = true;
	/**
	 * Receives message 1 from onSizeChanged while the tip is visible.
	 */
	Handler uiHandler = new GridHandler(this);
	/**
	 * Delay before the tip timer fires. It is loaded from AppPrefs, and hideTip(true) steps it up.
	 */
	private int tipWaitSeconds = 5;
	/**
	 * Set to true while clearSelection removes cells, and readable through isRemovingViews.
	 */
	boolean removingViews = false;
	private Timer tipTimer = null;
	/**
	 * 0 means the tip height has not been taken yet. showTip sets it, and onSizeChanged adjusts
	 * it.
	 */
	private Integer tipHeight = 0;
	AlphaAnimation tipFadeAnimation;


	public void setBackground(int paramResID) {
		this.setBackgroundResource(paramResID);
	}

	public BorderedGridView(Context paramContext) {
		this(paramContext, null);
	}

	public BorderedGridView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		context = paramContext;
		((LayoutInflater) paramContext.getSystemService("layout_inflater")).inflate(
				R.layout.animate_bordered_gridview, this);
		appNameContainer = (FrameLayout)findViewById(R.id.app_name_container);
		edgeView = ((AnimateEdgeView) findViewById(R.id.myedgeview));
		scrollView = ((ViewGroup) findViewById(R.id.myScrollView));
        noneItemText=(TextView)findViewById(R.id.none_item);
        noneItemText.setVisibility( View.GONE);
		appNameText=(TextView)findViewById(R.id.app_name);
		gridLayout = (ViewGroup) new FixedGridLayout(paramContext);
        selectedItems = new Hashtable();
		itemViews = new Hashtable();
		listeners = new ArrayList();

		edgeView.setDirection(2);
		edgeView.setFillColor(getResources().getColor(R.color.translucent_bg));
		gridLayout.setClipChildren(false);

		LayoutTransition localLayoutTransition = new LayoutTransition();
		// The int values 0 and 1 are placeholders. For change animations, LayoutTransition
		// replaces them with each child's real old and new bounds.
		PropertyValuesHolder propertyvaluesholder1 = PropertyValuesHolder.ofInt("left", new int[] { 0, 1 });
		PropertyValuesHolder propertyvaluesholder2 = PropertyValuesHolder.ofInt("top", new int[] { 0, 1 });
		PropertyValuesHolder propertyvaluesholder3 = PropertyValuesHolder.ofInt("right", new int[] { 0, 1 });
		PropertyValuesHolder propertyvaluesholder4 = PropertyValuesHolder.ofInt("bottom", new int[] { 0, 1 });
		//下面的装载了每个item中图标的入/退（show and hide）动画
		this.appearAnimator = ObjectAnimator

				.ofPropertyValuesHolder(this, new PropertyValuesHolder[] { propertyvaluesholder1, propertyvaluesholder2, propertyvaluesholder3, propertyvaluesholder4,
						PropertyValuesHolder.ofFloat("scaleX", new float[] { 1.0F, 0.0F, 1.0F }),
						PropertyValuesHolder.ofFloat("scaleY", new float[] { 1.0F, 0.0F, 1.0F }) })
				.setDuration(localLayoutTransition.getDuration(0));
		// The scale keyframes 1, 0, 1 shrink the moving cell to nothing halfway through and grow
		// it back to full size.
		this.appearAnimator.addListener(new ResetScaleListener(this));
		// Rotation runs from 0 to 360 degrees until 0.9999 of the duration, then snaps to 0, so
		// the cell ends unrotated.
		this.disappearAnimator = ObjectAnimator
				.ofPropertyValuesHolder(
						this,
						new PropertyValuesHolder[] {
                                propertyvaluesholder1,
                                propertyvaluesholder2,
                                propertyvaluesholder3,
                                propertyvaluesholder4,
						PropertyValuesHolder.ofKeyframe("rotation",
								new Keyframe[] { Keyframe.ofFloat(0.0F, 0.0F), Keyframe.ofFloat(0.9999F, 360.0F),
										Keyframe.ofFloat(1.0F, 0.0F) }) })

				.setDuration(localLayoutTransition.getDuration(1));
		this.disappearAnimator.addListener(new ResetRotationListener(this));

		// The target is null here; LayoutTransition supplies each child as the target when the
		// transition runs.
		this.changeAppearAnimator = ObjectAnimator
				.ofFloat(null, "rotationY", new float[] { 90.0F, 0.0F }).setDuration(localLayoutTransition.getDuration(2));
		this.changeAppearAnimator.addListener(new ResetRotationYListener(this));
		//下面的模拟了一个X轴的旋转。
		this.changeDisappearAnimator = ObjectAnimator
				.ofFloat(null, "rotationX", new float[] { 0.0F, 90.0F })
				.setDuration(localLayoutTransition.getDuration(3));
		this.changeDisappearAnimator.addListener(new ResetRotationXListener(this));
		this.defaultChangeAppearAnimator = localLayoutTransition.getAnimator(2);
        this.defaultChangeDisappearAnimator = localLayoutTransition.getAnimator(3);
        this.defaultAppearAnimator = localLayoutTransition.getAnimator(0);
        this.defaultDisappearAnimator = localLayoutTransition.getAnimator(1);
		this.gridLayout.setLayoutTransition(localLayoutTransition);
		
		// In the platform constants, 0 is CHANGE_APPEARING, 1 CHANGE_DISAPPEARING, 2 APPEARING and
		// 3 DISAPPEARING. So appearAnimator moves sibling cells when one is added, and
		// changeAppearAnimator swings the new cell in around Y from 90 degrees.
		localLayoutTransition.setAnimator(2, this.changeAppearEnabled ? (this.useCustomAnimators ? this.changeAppearAnimator : defaultChangeAppearAnimator)  : null);	
		localLayoutTransition.setAnimator(3, this.changeDisappearEnabled ? (this.useCustomAnimators ? this.changeDisappearAnimator : defaultChangeDisappearAnimator) : null);	
		localLayoutTransition.setAnimator(0, this.appearEnabled ? (this.useCustomAnimators ? this.appearAnimator : defaultAppearAnimator) : null);	
		localLayoutTransition.setAnimator(1, this.disappearEnabled ? (this.useCustomAnimators ? this.disappearAnimator : defaultDisappearAnimator) : null);	
		
		// The inflated children are dropped so that gridLayout is the scroll view's only child.
		// The cast below requires scrollView to be an ObservableScrollView.
		this.scrollView.removeAllViews();
		this.scrollView.addView(this.gridLayout);
		this.scrollView.setClipChildren(false);
		((ObservableScrollView) this.scrollView).setScrollViewListener(new GridRefreshListener(this));

		tipWebView = ((WebView) findViewById(R.id.animated_tip));
		tipFrame = ((FrameLayout) findViewById(R.id.animated_tip_frame));
		tipWebView.getSettings().setBuiltInZoomControls(true);
		// Colour 0 is fully transparent, so the tip frame beneath shows through around the page.
		tipWebView.setBackgroundColor(0);
		tipWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		tipWebView.getSettings().setLoadWithOverviewMode(true);
		tipWebView.getSettings().setUseWideViewPort(true);
		tipWaitSeconds = AppPrefs.getTipShow((Activity) context);
		
		tipFrame.setOnTouchListener(new GridTouchListener(this));
		tipWebView.setOnTouchListener(new GridTouchReleaseListener(this));
	}

	/**
	 * Scales the view about its own centre (pivot type 1, relative to self, at 0.5) from full size
	 * to paramFloat over paramInt ms. There is no fill-after, so the view returns to normal size
	 * when the animation ends.
	 */
	static void scaleView(View paramView, int paramInt, float paramFloat) {
		AnimationSet localAnimationSet = new AnimationSet(true);
		ScaleAnimation localScaleAnimation = new ScaleAnimation(1.0F, paramFloat, 1.0F, paramFloat, 1, 0.5F, 1, 0.5F);

		localScaleAnimation.setDuration(paramInt);
		localAnimationSet.addAnimation(localScaleAnimation);
		paramView.startAnimation(localScaleAnimation);
	}

	// Always scales with the fixed click values, whatever is passed.
	static void scaleItem(BorderedGridView gridView, View itemView, int duration, float scale) {
		scaleView(itemView, 200, 1.2F);
	}

	/**
	 * R.drawable.bg is decoded and scaled to cellSize only the first time. The cached drawable is
	 * then reused by every layout, and a later change of cellSize does not rescale it.
	 */
	static void setItemBackground(BorderedGridView gridView, LinearLayout layout) {
		if (gridView.backgroundDrawable == null) {
			Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gridView.getResources(), R.drawable.bg),
					cellSize, cellSize, false);
			gridView.backgroundDrawable = new BitmapDrawable(bitmap);
		}
		layout.setBackgroundDrawable(gridView.backgroundDrawable);
	}

	/*
	 * Places the app name label above the item, kept inside the container,
	 * and lets it fade out.
	 */
	static void showAppName(BorderedGridView gridView, String appName, View itemView) {
		int left = itemView.getLeft();
		// Subtracting the scroll offset turns the cell's grid position into its visible position.
		int top = itemView.getTop() - gridView.scrollView.getScrollY();
		int width = itemView.getWidth();
		int containerRight = gridView.appNameContainer.getRight();
		int containerLeft = gridView.appNameContainer.getLeft();
		// Adds each ancestor's offset until it reaches the first ancestor whose class is exactly
		// FrameLayout, so the label can be placed in that frame's coordinates. A subclass of
		// FrameLayout does not stop the walk.
		for (View parent = (View) itemView.getParent(); !parent.getClass().equals(FrameLayout.class); parent = (View) parent.getParent()) {
			new StringBuilder("parent:").append(parent.getClass().getSimpleName());
			DebugLog.logVerbose();
			left = parent.getLeft() + left;
			top = parent.getTop() + top;
		}
		gridView.appNameText.setText(appName);
		// measure(0, 0) passes UNSPECIFIED specs, so the measured size is the text's natural size.
		gridView.appNameText.measure(0, 0);
		int textHeight = gridView.appNameText.getMeasuredHeight();
		int textWidth = gridView.appNameText.getMeasuredWidth();
		new StringBuilder("textH:").append(textHeight).append(",Y:").append(top).append(",textW:")
				.append(textWidth);
		DebugLog.logVerbose();
		// Puts the label 4 px above the cell, pinned to the top edge if that would go negative.
		int textY = top - (textHeight + 4);
		if (textY < 0) {
			textY = 0;
		}
		// Centres the label on the cell. For example, left 300, width 100 and textWidth 60 give
		// 320; the result is then kept 2 px inside the container's edges.
		int textX = left + (width - textWidth) / 2;
		if (textX <= containerLeft) {
			textX = containerLeft + 2;
		} else if (textX + textWidth >= containerRight) {
			textX = containerRight - textWidth - 2;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
		params.setMargins(textX, textY, 0, 0);
		gridView.appNameText.setLayoutParams(params);
		// A new fade is built on every call, replacing the one from the previous label.
		gridView.tipFadeAnimation = new AlphaAnimation(1.0F, 0.0F);
		gridView.tipFadeAnimation.setDuration(2000L);
		gridView.tipFadeAnimation.setAnimationListener(new GridAnimationListener(gridView));
		gridView.appNameText.setAnimation(gridView.tipFadeAnimation);
		gridView.appNameText.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps a 50 px width margin and splits the rest into six cells. For example, width 650 gives
	 * cellSize 600/6 = 100, iconSize 100 - 12 = 88 and cellPadding 6, all stored in the shared
	 * static fields.
	 */
	private void computeCellSize() {
		int i = getResources().getConfiguration().orientation;
		int j = getWidth() - 50;
		columnCount = 6;
		cellSize = j / columnCount;
		while ((cellSize > 100) && (columnCount < 6)) {
			columnCount += 1;
			cellSize = j / columnCount;
		}
		iconSize = cellSize - cellSize / 8;
		cellPadding = cellSize / 16;
	}

	public final View getScrollView() {
		return scrollView;
	}

	/**
	 * Scans itemViews for the first cell whose AppInfo equals the argument, then scrolls to it,
	 * selects it, highlights it, pulses it and notifies listeners. If no cell matches, nothing
	 * happens. Being keyed by view, selectedItems holds the cell only once.
	 */
	public final synchronized void highlightApp(InstalledAppInfo paramInstalledAppInfo) {
		for (View localView : itemViews.keySet()){
			if (!((AppItem) itemViews.get(localView)).getAppInfo().equals(paramInstalledAppInfo))
				continue;
			scrollView.scrollTo(0, localView.getTop());
			if (!selectedItems.containsKey(localView))
				this.selectedItems.put(localView, itemViews.get(localView));
			localView.setBackgroundResource(R.drawable.bg);
			scaleView(localView, 200, 1.2F);
			for (ItemSelectionListener localItemSelectionListener : listeners){
				localItemSelectionListener.onItemSelected(new ItemHolder((AppItem) itemViews.get(localView)));
			}
			break;
		}
	}

	/**
	 * Slides each selected cell so that its horizontal centre and a point 90% down its height
	 * reach the screen point. For example, a 80x100 cell at (100,400) moving to (300,50)
	 * translates by 160 and -440.
	 */
	public final synchronized void animateToPoint(FloatPoint screenPoint) {
		Iterator localIterator = selectedItems.keySet().iterator();
		while (true) {
			if (!localIterator.hasNext())
				return;
			View localView = (View) localIterator.next();
			int[] arrayOfInt = new int[2];
			localView.getLocationOnScreen(arrayOfInt);
			int i = arrayOfInt[0];
			int j = arrayOfInt[1];
			// Resource 0 removes the highlight background that highlightApp set.
			localView.setBackgroundResource(0);
			float f2 = screenPoint.x - i - (localView.getRight() - localView.getLeft()) / 2;
			float f3 = screenPoint.y - j - 9 * (localView.getBottom() - localView.getTop()) / 10;
			AnimationSet localAnimationSet = new AnimationSet(true);
			TranslateAnimation localTranslateAnimation1 = new TranslateAnimation(0.0F, f2, 0.0F, f3);
			localTranslateAnimation1.setDuration(1200L);
			// Fill-after keeps the cell drawn at its destination, but its layout position still
			// occupies the grid slot.
			localTranslateAnimation1.setFillAfter(true);
			localTranslateAnimation1.setFillBefore(false);
			localAnimationSet.addAnimation(localTranslateAnimation1);
			localAnimationSet.setFillAfter(true);
			localAnimationSet.setFillBefore(false);
			// The move starts 200 ms after the call.
			localAnimationSet.setStartOffset(200L);
			localAnimationSet.setRepeatCount(0);
			localView.startAnimation(localAnimationSet);
		}
	}

	public final synchronized void addListener(ItemSelectionListener itemSelectionListener) {
		listeners.add(itemSelectionListener);
	}

	/**
	 * 
	 *	isAccrding==true: 提升提示显示的时间。
	 */
	public final void hideTip(boolean isAccrding) {
		edgeView.setFillBackground(false);
		edgeView.invalidate();		
		tipFrame.setVisibility(View.GONE);
		// On request, the wait rises to the next step: 0-4 becomes 5, 5-9 becomes 10, 10-14
		// becomes 15, and 15 or more becomes 20. It is then saved. Without fixedTipTime, the wait
		// is only capped at 20.
		if(isAccrding){
			if(!fixedTipTime){
				tipWaitSeconds=tipWaitSeconds < 20 ? tipWaitSeconds : 20;
			}else if( tipWaitSeconds<5){
				tipWaitSeconds=5;
			}else if(tipWaitSeconds<10){
				tipWaitSeconds=10;
			}else if(tipWaitSeconds<15){
				tipWaitSeconds=15;
			}else {
				tipWaitSeconds=20;
			}
		AppPrefs.setTipShow((Activity)context, tipWaitSeconds);
		}
		tipWebView.loadUrl("");
	}

	/**
	 * Recomputes the shared sizes and hands them to the grid, whose cell setters request a new
	 * layout. The parent width uses the same 50 px margin.
	 */
	public final void relayout() {
		computeCellSize();
		int i = getWidth() - 50;
		((FixedGridLayout) gridLayout).setCellHeight(cellSize);
		((FixedGridLayout) gridLayout).setCellWidth(cellSize);
		((FixedGridLayout) gridLayout).setParentWidth(i);
	}

	public final synchronized void removeListener(ItemSelectionListener itemSelectionListener) {
		listeners.remove(itemSelectionListener);
	}

	/**
	 * Returns null rather than an empty list when nothing is selected, so callers must check for
	 * null.
	 */
	public final synchronized ArrayList<InstalledAppInfo> getSelectedApps() {
		ArrayList<InstalledAppInfo> localArrayList;
		if (this.selectedItems.isEmpty())
			localArrayList = null;
		else {
			localArrayList = new ArrayList();
			for (AppItem item : selectedItems.values()) {
				localArrayList.add(item.getAppInfo());
			}
		}
		return localArrayList;
	}

	/**
	 * Runs under the object lock, with removingViews true while selected cells leave the grid and
	 * itemViews.
	 */
	public final synchronized void clearSelection() {
		removingViews = true;
		for (View localView : selectedItems.keySet()) {
			gridLayout.removeView(localView);
			itemViews.remove(localView);
		}
		selectedItems.clear();
		removingViews = false;
	}

	public final boolean isRemovingViews() {
		return removingViews;
	}

	/**
	 * Cancels any pending timer and hides the tip without lengthening the wait before scheduling
	 * again.
	 */
	public final void startTipTimer() {
		cancelTipTimer();
		hideTip(false);
		tipTimer = new Timer();
		// The task runs on the Timer's own background thread after tipWaitSeconds * 1000 ms.
		tipTimer.schedule(new GridRefreshTask(this), tipWaitSeconds * 1000);
	}

	/**
	 * A cancelled Timer cannot schedule again, so the field is cleared and startTipTimer makes a
	 * new one.
	 */
	public final void cancelTipTimer() {
		if (tipTimer != null) {
			tipTimer.cancel();
			tipTimer = null;
		}
	}

	@SuppressLint("ResourceAsColor")
	public final void showTip() {
		edgeView.setFillBackground(true);
		edgeView.invalidate();
		int i;
		// The height is taken from the scroll view once, minus 50, and reused after that.
		if (tipHeight == 0) {
			i = scrollView.getHeight() - 50;
			tipHeight = i;
		} else {
			i = tipHeight;
		}
		// The width keeps a fixed ratio to the height; for example, height 500 gives width 313.
		int j = Double.valueOf(i * 0.6278481012658228D).intValue();
		// Gravity 17 is Gravity.CENTER, so the page is centred in the frame.
		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(j, i, 17);
        // The size is applied only when it is positive, as it is not before the scroll view has a
        // height.
        if (j > 0)
			tipWebView.setLayoutParams(localLayoutParams);
		tipWebView.loadUrl("file:///android_asset/tu.html");
		tipFrame.setVisibility(View.VISIBLE);
	}

	public final void hideAppName() {
		appNameText.setVisibility(View.GONE);
	}

	@Override
	public void invalidate() {
		super.invalidate();
		this.edgeView.invalidate();
		this.scrollView.invalidate();
		this.gridLayout.invalidate();
	}

	@Override
	protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		// Shifts a cached tip height by the change in view height; for example, growing from 800
		// to 900 adds 100.
		if (tipHeight > 0)
			tipHeight = tipHeight + (paramInt2 - paramInt4);
/*
更改显示提示尺寸的方法
*/
		if(tipFrame.getVisibility()==View.VISIBLE){
			uiHandler.obtainMessage(1).sendToTarget();
		}
		
			}

	/**
	 * Rebuilds every cell from scratch. A null or empty list leaves the grid empty and shows the
	 * placeholder text.
	 */
	public synchronized void setContent(List<AppItem> paramList) {
		selectedItems.clear();
		itemViews.clear();
		gridLayout.removeAllViews();
		if ((paramList == null) || (paramList.size() <= 0)){
			noneItemText.setVisibility(View.VISIBLE);
		}else{
			noneItemText.setVisibility(View.GONE);	
			for(int i = 0; i < paramList.size(); i++){
				AppItem localAppItem = (AppItem) paramList.get(i);
				Drawable localDrawable = localAppItem.getIcon();
				LinearLayout localLinearLayout = new LinearLayout(context);
				localLinearLayout.setOrientation(1);
				// Called for each item, so each cell uses the sizes derived from the current
				// width.
				this.computeCellSize();
				LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(cellSize, cellSize);
				localLayoutParams1.gravity = Gravity.CENTER;
				localLinearLayout.setLayoutParams(localLayoutParams1);
				ImageView localImageView = new ImageView(context);
				localImageView.setImageDrawable(localDrawable);
				localImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Pads the icon by cellPadding and adds the same top margin, which keeps it off
				// the cell's top edge.
				localImageView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
				LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams( iconSize,  iconSize);
				localLayoutParams2.gravity = Gravity.CENTER;
				localLayoutParams2.setMargins(0, cellPadding, 0, 0);
				localImageView.setLayoutParams(localLayoutParams2);
				localLinearLayout.addView(localImageView);
				localLinearLayout.setOnClickListener(new GridItemClickListener(this, localAppItem));
				// The first item goes in at index 0 and each later one at index 1. For example, A,
				// B, C become A, C, B.
				gridLayout.addView(localLinearLayout, Math.min(1, gridLayout.getChildCount()));
				// Records the cell so that highlightApp and getSelectedApps can map it back to its
				// AppItem.
				itemViews.put(localLinearLayout, paramList.get(i));
			}
	}
	}

	public void setEdgePara(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4,
			float paramFloat5) {
		edgeView.setEdgePara(paramFloat1, paramFloat2, paramFloat3, paramFloat4, paramFloat5);
	}

	public void setForeground(int paramInt) {
		edgeView.setPaintColor(paramInt);
	}

	public void setRemoveViewHold(boolean paramBoolean) {
		this.removingViews = paramBoolean;
	}

	/**
	 * Ignored while fixedTipTime is true.
	 */
	public void setShowTipWaitSecond(int paramInt) {
		if(!fixedTipTime)
			tipWaitSeconds = paramInt;
	}

	public void setSizeOfTriangle(float paramFloat) {
		edgeView.setSizeOfTriangle(paramFloat);
	}

	public void setTriangle(boolean paramBoolean) {
		edgeView.setTriangle(paramBoolean);
	}
}
