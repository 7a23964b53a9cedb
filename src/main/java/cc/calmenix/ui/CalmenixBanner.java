/*
 * Custom title bar whose attribute constructor inflates the layout and caches its child views,
 * after which callers toggle buttons and set texts. setDelegation hands over the activity that the
 * click listeners and the resource-based text setters use. Call setDelegation before setTitle or
 * setSubTitle(int), because both do nothing while the activity is null.
 */
package cc.calmenix.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

/**
 * Title bar inflated from calmenix_banner. The button listeners act on the activity passed to
 * setDelegation, so clicks do nothing until that call gets a non-null activity.
 */
public class CalmenixBanner extends RelativeLayout {

	/**
	 * Package-private so the listener classes here can read it; they read it when clicked, not
	 * when created.
	 */
	Activity activity = null;
	/**
	 * Sent as the SHARE_FROM extra by the share listener; it stays 1 unless setShareFrom changes
	 * it.
	 */
	int shareFrom = 1;
	
	private RelativeLayout titleNaviArea;
	private ImageView backButton;
	private TextView titleView;
	private TextView subTitleView;
	private ImageView searchButton;
	private ImageButton shareButton;
	private ImageButton csButton;
	private ImageButton infoButton;
	private ImageButton settingButton;
	
	public CalmenixBanner(Context context)
	{
		super(context);
		context.getApplicationContext();
	}
	
	public CalmenixBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		context.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		// Inflating with this as root attaches the layout's children to the banner, so the
		// findViewById calls below search them.
		inflater.inflate(R.layout.calmenix_banner, this);
		titleNaviArea = (RelativeLayout)findViewById(R.id.title_navi_area);
		backButton = (ImageView)findViewById(R.id.back_button);
		titleView = (TextView)findViewById(R.id.app_title);
		subTitleView = (TextView)findViewById(R.id.app_sub_title);
		searchButton = (ImageView)findViewById(R.id.search_button);
		shareButton = (ImageButton)findViewById(R.id.share_button);
		csButton = (ImageButton)findViewById(R.id.cs_button);
		infoButton = (ImageButton)findViewById(R.id.info_button);
		settingButton = (ImageButton)findViewById(R.id.setting_button);
		activity = null;
	}
	
	public final void showShareButton() {
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setEnabled(true);
	}
	
	/**
	 * Resolves the string through the delegated activity, so the call is ignored until
	 * setDelegation supplies one.
	 */
	public final void setTitle(int resourceId) {
		if (activity != null)
		titleView.setText(activity.getString(resourceId));
	}
	
	public final void hideSettingButton() {
		settingButton.setVisibility(View.GONE);
	}

	public final void hideActionButtons() {
		shareButton.setVisibility(View.GONE);
		csButton.setVisibility(View.GONE);
		infoButton.setVisibility(View.GONE);
		settingButton.setVisibility(View.GONE);
	}
	
	/**
	 * Only true has an effect: the back icon is shown and the whole title navigation area, not
	 * just the icon, gets the listener that finishes the activity. Passing false leaves earlier
	 * settings in place.
	 */
	public void setBackEnabled(boolean backEnabled) {
		if (backEnabled) {
			backButton.setVisibility(View.VISIBLE);
			titleNaviArea.setOnClickListener(new BannerBackListener(this));
			invalidate();
		}
	}
	
	
	public void setBackImg() {
		backButton.setImageResource(R.drawable.ic_return_blue);
	}
	
	/**
	 * Each listener is attached only when source is non-null, and all of them read the activity
	 * and shareFrom from this banner when clicked.
	 */
	public void setDelegation(Activity source) {
		activity = source;
		if (activity != null)
		shareButton.setOnClickListener(new BannerShareListener(this));
		if (activity != null)
		csButton.setOnClickListener(new BannerFaqListener(this));
		if (activity != null)
		settingButton.setOnClickListener(new BannerSettingListener(this));
	}

	/**
	 * Only true has an effect; false does not hide a search button that is already visible.
	 */
	public void setSearchEnabled(boolean searchEnabled) {
		if (searchEnabled)
			searchButton.setVisibility(View.VISIBLE);
	}
	
	public void setShareFrom(int from) {
		shareFrom = from;
	}
	
	public void setSubTitle(int resourceId) {
		if (activity != null)
		this.subTitleView.setText(activity.getString(resourceId));
	}

	/**
	 * Unlike the resource overload, this sets the text even before setDelegation.
	 */
	public void setSubTitle(String text) {
		this.subTitleView.setText(text);
	}
}
