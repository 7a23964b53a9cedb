/*
 * Serves a fixed list of eight FAQ entries to a list view and fills each row's title and content
 * text views from string resource ids. Titles and contents live in two parallel vectors, so index
 * i of one pairs with index i of the other.
 */
package cc.calmenix.ui.cs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.DebugLog;

import java.util.Vector;

public final class FaqAdapter extends BaseAdapter {

	/**
	 * A new entry must be added to both vectors in the same order, because getCount reads only
	 * this one.
	 */
	private Vector<Integer> titles;
	private Vector<Integer> contents;
	
	public FaqAdapter() {
		titles = new Vector<Integer>();
		contents = new Vector<Integer>();
		
		titles.add(R.string.faq_title_0);
		contents.add(R.string.faq_content_0);
		
		titles.add(R.string.faq_title_1);
		contents.add(R.string.faq_content_1);
		
		titles.add(R.string.faq_title_2);
		contents.add(R.string.faq_content_2);
		
		titles.add(R.string.faq_title_3);
		contents.add(R.string.faq_content_3);

		titles.add(R.string.faq_title_4);
		contents.add(R.string.faq_content_4);

		titles.add(R.string.faq_title_5);
		contents.add(R.string.faq_content_5);

		titles.add(R.string.faq_title_6);
		contents.add(R.string.faq_content_6);

		titles.add(R.string.faq_title_7);
		contents.add(R.string.faq_content_7);
	}

	public int getCount() {
		return titles.size();
	}

	/**
	 * Returns the content's resource id as an Integer, not its text.
	 */
	public Object getItem(int position) {
		return contents.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.cs_list_item, parent, false);
		}
		// A NullPointerException here, for example from a text view missing in the row layout, is
		// logged and the row is returned unfilled.
		try {
			TextView titleText = (TextView) view.findViewById(R.id.cs_list_title);
			TextView contentText = (TextView) view.findViewById(R.id.cs_list_content);
			
			titleText.setText(titles.get(position));
			contentText.setText(contents.get(position));
		}
		 catch (NullPointerException e) {
			DebugLog.logException();
		 }
		return view;
	}
}
