/*
 * Lets the user find an installed app by name. onCreate copies the installed apps, minus ignored
 * packages and those with source type -1, into allApps with icons. Each query change refilters
 * them into the list that SearchResultAdapter shows.
 */
package cc.calmenix.ui.firewall;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.FrontAppWatcher;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.icon.IconCache;

import java.util.ArrayList;

public class SearchActivity extends Activity implements SearchView.OnQueryTextListener {

	private ArrayList<InstalledAppInfo> allApps;
	private ArrayList<InstalledAppInfo> filteredApps;
	private SearchResultAdapter resultAdapter;

	private ListView resultList;
	private SearchView searchView;
	private View emptyArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		resultList = (ListView) findViewById(R.id.search_list);
		searchView = (SearchView) findViewById(R.id.searchView);
		emptyArea = findViewById(R.id.empty_area);
		emptyArea.setOnTouchListener(new SearchTouchListener(this));

		// The platform's text field inside SearchView is looked up by resource name so its text
		// can be set to opaque white.
		final int searchTextID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null); //$NON-NLS-1$
		final TextView searchText = (TextView) searchView.findViewById(searchTextID);
		searchText.setTextColor(0xffffffff);

		if (allApps == null) {
			allApps = new ArrayList<InstalledAppInfo>();
		} else {
			allApps.clear();
		}
		final PackageManager packageManager = getPackageManager();
		final InstalledAppInfo[] originalAppList = FrontAppWatcher.getInstalledAppArray(this, 1);

		for (final InstalledAppInfo _app : originalAppList) {
			if (_app.getSourceType() == -1 || AppManager.getInstance(this).isIgnored(_app.getPackageName())) {
				continue;
			}
			final String appName = _app.getAppName();
			final String packName = _app.getPackageName();
			final int uid = _app.getUid();

			// Load the icon from the package manager when none is cached
			Drawable icon = _app.getIcon();
			if (icon == null) {
				try {
					final ApplicationInfo appInfo = packageManager.getPackageInfo(packName, 0).applicationInfo;
					icon = appInfo.loadIcon(packageManager);
				} catch (final PackageManager.NameNotFoundException e) {
					continue;
				} catch (Exception e) {
					icon = IconCache.getDefaultIcon(this);
				}
			}

			allApps.add(new InstalledAppInfo(packName, appName, uid, icon, _app.getStartTime()));
		}
		// Both fields start as the same list; the first query change splits them, so clearing the
		// filtered list never empties allApps.
		filteredApps = allApps;

		resultAdapter = new SearchResultAdapter(this, this, filteredApps);

		resultList.setAdapter(resultAdapter);
		resultList.setTextFilterEnabled(true);

		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Matches are case-insensitive substrings of the app name: the query "Ma" keeps "Maps" and
		// "Gmail", and an empty query keeps every app. The adapter's list is replaced only on the
		// first change, then cleared and refilled in place.
		if (filteredApps == allApps) {
			filteredApps = new ArrayList<InstalledAppInfo>();
			resultAdapter.apps = filteredApps;
		} else {
			filteredApps.clear();
		}

		final String _t = newText.toLowerCase();
		for (final InstalledAppInfo app : allApps) {
			if (app.getAppName().toLowerCase().contains(_t)) {
				filteredApps.add(app);
			}
		}
		resultAdapter.notifyDataSetChanged();

		// Returning false leaves SearchView's default handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

}
