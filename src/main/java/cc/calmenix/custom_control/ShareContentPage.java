package cc.calmenix.custom_control;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

/**
 * One of several elements for share content;
 */
public final class ShareContentPage {

	private Activity activity;
	private View rootView;
	private ImageView imageView;
	private TextView contentView;
		
	public ShareContentPage(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Get root-view of ShareContentPage
	 */
	public final View getRootView(){
		return rootView;
	}

	/**
	 * Put inflated layout in rootView and find resources in it
	 * @param imgId 	Id of image resource
	 * @param listener  Click listener
	 */
	public final void inflate2(int imgId, View.OnClickListener listener) {
		LayoutInflater ly = activity.getLayoutInflater();
		// With a null parent the root's layout_ attributes are not applied; the caller attaches
		// rootView.
		rootView = ly.inflate(R.layout.share_content_page0, null);
		imageView = (ImageView)rootView.findViewById(R.id.page_img);
		rootView.findViewById(R.id.page_title);
		contentView = (TextView)rootView.findViewById(R.id.page_content);
		imageView.setImageResource(imgId);
		rootView.setOnClickListener(listener);
	}
	
	/**
	 * Call only after inflate2, otherwise contentView is null.
	 */
	public final void setContent(String content) {
		contentView.setText(content);
	}
}
