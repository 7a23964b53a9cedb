/*
 * Holds a search row's name and icon views; both constructors ignore their arguments, leaving the
 * adapter to fill the fields.
 */
package cc.calmenix.ui.firewall;

import android.widget.ImageView;
import android.widget.TextView;

final class SearchResultViewHolder {
	TextView nameView;
	ImageView iconView;
	
	private SearchResultViewHolder(SearchResultAdapter resultAdapter) {
	}

	SearchResultViewHolder(SearchResultAdapter resultAdapter, byte unused) {
		this(resultAdapter);
	}
}
