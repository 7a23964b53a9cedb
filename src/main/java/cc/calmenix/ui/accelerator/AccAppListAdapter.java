/*
 * Backs the accelerated-app list with the enabled apps, sorted by combined Wi-Fi and mobile
 * traffic, largest first. Each row has a front side with the icon, name, traffic and an open
 * button, and a back side that is shown when the front is tapped. Only one row is flipped at a
 * time; selectedPosition and selectedView hold that row and are shared with the click, gesture and
 * timeout classes. refresh() must run before the list asks for rows, because apps stays null until
 * then, and setScrollCallback() must run before the first scroll, because onScroll calls the
 * callback without a null check.
 */
package cc.calmenix.ui.accelerator;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.util.AppUtils;

import java.util.Collections;
import java.util.List;

public class AccAppListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private ListScrollCallback callback;
	
	List<InstalledAppInfo> apps;
	
	private int pendingPosition = -1; //Position of the package picked in ChoosePackageActivity
	
	/**
	 * -1 means no row is flipped; selectedView is the row view whose back side is showing, and the
	 * two are set and cleared together.
	 */
	int selectedPosition = -1;
	View selectedView = null;
	/**
	 * Handles message 1, which AccFlipClickListener posts so that a flipped row turns back after
	 * 10 seconds.
	 */
	Handler handler = new FlipTimeoutHandler(this);
	
	Activity activity;
	
	public AccAppListAdapter(Activity activity) {
		this.activity = activity;
	}
	
	public final void refresh() {
		// Cleared first so an index from an earlier list never points into the newly sorted one.
		pendingPosition = -1;
		apps = AppManager.getInstance(activity).getEnabledApps();
		// For example, an app with 5 MB of traffic sorts above one with 2 MB.
		Collections.sort(apps, new AppUsageComparator());
		
		String pendingPackage = ChoosePackageActivity.getSelectedPackage();
		
		if (!TextUtils.isEmpty(pendingPackage))
		{
	    	// The picked package is used once, so a later refresh without a new pick highlights
	    	// nothing.
	    	ChoosePackageActivity.setSelectedPackage(null);
			
			// The first matching package wins; if the package is not among the enabled apps,
			// pendingPosition stays -1.
			for (int index = 0; index < apps.size(); index++)
				if (apps.get(index).getPackageName().equals(pendingPackage))
				{
					pendingPosition = index;
					break;
				}
		}
	}
	
	public void setScrollCallback(ListScrollCallback callback) {
		this.callback = callback;
	}
	
	public int getCount() {
		return apps.size();
	}

	public Object getItem(int position) {
		return apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public final int getPendingPosition() {
		return pendingPosition;
	}

	/**
	 * Row views are recycled, so every text, label, listener and visibility is set again for this
	 * position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null)
			view = LayoutInflater.from(activity).inflate(R.layout.acc_list_item, null);
		else
			view = convertView;
		
		LinearLayout frontSide = (LinearLayout) view.findViewById(R.id.app_front_side);
		
		ImageView appImg = (ImageView) view.findViewById(R.id.app_img_front);
		
		TextView appName = (TextView) view.findViewById(R.id.app_name);
		TextView accFlow = (TextView) view.findViewById(R.id.acc_flow);
		
		InstalledAppInfo info = apps.get(position);
		
		if (info.getIcon() != null)
			appImg.setImageDrawable(info.getIcon());
		else
			appImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_launcher));
		
		appName.setText(info.getAppName().replace("\n", " "));
		accFlow.setText(AppUtils.formatFileSize(info.getWifiBytes() + info.getMobileBytes()));

		Button openBtn = (Button) view.findViewById(R.id.open_package);
		if (position == pendingPosition) {
			openBtn.setText(R.string.try_app_acc);
		} else {
			openBtn.setText(R.string.open_app);
		}
		openBtn.setOnClickListener(new OpenAppClickListener(this, info, openBtn));
		
		LinearLayout backSide = (LinearLayout) view.findViewById(R.id.app_back_side);
		
        ImageView backImg = (ImageView) view.findViewById(R.id.app_img_back);

		if (info.getIcon() != null)
			backImg.setImageDrawable(info.getIcon());
		else
			backImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_launcher));
		
        // A recycled view may still show its back side, so each bind starts on the front.
        frontSide.setVisibility(View.VISIBLE);
        backSide.setVisibility(View.GONE);
		
        frontSide.setOnClickListener(new AccFlipClickListener(this, view, position, frontSide, backSide));
        
        GestureDetector gestureDetector = null;
        
        gestureDetector = new GestureDetector(activity, 
    			new AccItemGestureListener(this, info, backImg, backSide));
        backSide.setOnTouchListener(new GestureTouchListener(this, gestureDetector));
        
		return view;
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (selectedPosition != -1) {
			// For example, with firstVisibleItem 3 and visibleItemCount 5 the rows 3 to 7 are
			// visible, so a flipped row 8 stops being tracked; its view is left as it is.
			if (selectedPosition < firstVisibleItem || selectedPosition >= (firstVisibleItem + visibleItemCount)) { //current in invisible area
				selectedView = null;
				selectedPosition = -1;
			}
		}
		
		// This also fires when the whole list fits on screen, and it can fire in the same call as
		// onScrollTop.
		if (firstVisibleItem + visibleItemCount >= totalItemCount)
			callback.onScrollBottom();
		if (firstVisibleItem == 0)
			callback.onScrollTop();
		if (firstVisibleItem == -1)
			callback.onScrollTop();
	}

	/**
	 * Only the idle state flips the row back; touch scrolling and flinging leave it flipped.
	 */
	public void onScrollStateChanged(AbsListView listView, int arg) {
		switch (arg)
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				this.resetFlip();
				break;
		}
	}
	
	/**
	 * Returns the flipped row to its front side; does nothing when no row is tracked.
	 */
	public final void resetFlip() {
		if (selectedPosition != -1 && selectedView != null)
		{
			selectedView.findViewById(R.id.app_back_side).setVisibility(View.GONE);
			selectedView.findViewById(R.id.app_front_side).setVisibility(View.VISIBLE);
			selectedView = null;
			selectedPosition = -1;
		}
	}

}
