/*
 * List adapter for SearchActivity's results. Each row shows an installed app's name and icon, and
 * tapping a row returns that app through SearchResultClickListener. Rows are inflated once and
 * then recycled, with a SearchResultViewHolder kept as the view tag so later bindings skip the
 * view lookups.
 */
package cc.calmenix.ui.firewall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.InstalledAppInfo;

import java.util.List;

final class SearchResultAdapter extends BaseAdapter {
	final SearchActivity activity;
	/**
	 * May be null; getCount then reports 0, so no rows are requested.
	 */
	List<InstalledAppInfo> apps;
	private Context context;
	
	/**
	 * Constructor for list adapter
	 */
	public SearchResultAdapter(SearchActivity searchActivity,
			Context context, List pApps) {
		super();
		this.activity = searchActivity;
		this.apps = pApps;
		this.context = context;
	}
	
	@Override
	public final int getCount() {
		return (this.apps == null) ? 0 : this.apps.size();
	}
	
	@Override
	public final Object getItem(int position) {
		// No bounds or null check here; callers must stay below getCount.
		return this.apps.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		// Positions double as ids, so an id follows the position, not the app.
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		InstalledAppInfo app = (InstalledAppInfo)getItem(position);
		SearchResultViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout parameters from the XML are not
			// applied.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.app_item_search, null);
			viewHolder = new SearchResultViewHolder(this, (byte) 0);
			
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.search_app_name);    
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.search_app_img); 
            convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchResultViewHolder)convertView.getTag();  
		}
		viewHolder.nameView.setText(app.getAppName());  
		viewHolder.iconView.setImageDrawable(app.getIcon());  
		// A fresh listener is set on every binding, so a recycled row returns the app now shown at
		// this position rather than the one it first showed.
		convertView.setOnClickListener(new SearchResultClickListener(this, app));
		return convertView;
	}
}
