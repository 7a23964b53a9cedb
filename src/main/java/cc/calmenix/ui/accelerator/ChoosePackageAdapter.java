/*
 * Lists the activity's filteredApps in the package chooser. Count and items are read from that
 * list on every call; the adapter keeps no copy. Each row shows an icon, a name, a status line
 * and, for limited packages, an optimize button. Tapping the front flips the row through
 * ChoosePackageFlipListener, and tapping the back picks the package through
 * ChoosePackageAcceleratePicker. The flip state lives on the activity.
 */
package cc.calmenix.ui.accelerator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.appmanager.PackageRecordManager;

final class ChoosePackageAdapter extends BaseAdapter {

	final ChoosePackageActivity activity;
	
	ChoosePackageAdapter(ChoosePackageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final int getCount() {
		return activity.filteredApps.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.filteredApps.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null)
			view = LayoutInflater.from(activity).inflate(R.layout.support_package_item, null);
		else
			view = convertView;
		
		LinearLayout frontSide = (LinearLayout) view.findViewById(R.id.support_front_side);
		
		ImageView imgFront = (ImageView) view.findViewById(R.id.app_img_front);
		TextView tvAppName = (TextView) view.findViewById(R.id.app_name);
		TextView tvPercent = (TextView) view.findViewById(R.id.app_percent);
		Button optimizeBtn = (Button) view.findViewById(R.id.optimize_button);
		
		InstalledAppInfo info = (InstalledAppInfo) activity.filteredApps.get(position);

		if (info.getIcon() != null)
			imgFront.setImageDrawable(info.getIcon());
		else
			imgFront.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_launcher));

		tvAppName.setText(info.getAppName().replace("\n", " "));
		
		// A recycled view may still carry the button from a limited row, so the button is cleared
		// and hidden before the status checks.
		optimizeBtn.setOnClickListener(null);
		optimizeBtn.setVisibility(View.GONE);
		
		// A restricted package shows the blocked text and never gets the optimize button, even if
		// it is also limited.
		if (PackageRecordManager.getInstance(activity).isRestricted(info.getPackageName()))
		{
			tvPercent.setText(activity.getString(R.string.package_blocked));
		}
		else
		{
			// acc_percent is filled with the value getFlags returns for this package.
			tvPercent.setText(String.format(activity.getString(R.string.acc_percent), 
					PackageRecordManager.getInstance(activity).getFlags(info.getPackageName())));
			
			boolean limited = PackageRecordManager.getInstance(activity).isLimited(info.getPackageName());
			if (limited)
			{
				optimizeBtn.setOnClickListener(new ChoosePackageOptimizeListener(this, optimizeBtn));
				optimizeBtn.setVisibility(View.VISIBLE);
			}
		}
			
		LinearLayout backSide = (LinearLayout) view.findViewById(R.id.support_back_side);
		
		ImageView imgBack = (ImageView) view.findViewById(R.id.app_img_back);

		if (info.getIcon() != null)
			imgBack.setImageDrawable(info.getIcon());
		else
			imgBack.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_launcher));

        frontSide.setOnClickListener(new ChoosePackageFlipListener(this, view, position, frontSide, backSide));
		
		backSide.setOnClickListener(new ChoosePackageAcceleratePicker(this, info, position));

        // Recycled views may have been flipped, so each bind starts on the front.
        frontSide.setVisibility(View.VISIBLE);
		backSide.setVisibility(View.GONE);
		
		return view;
	}
}
