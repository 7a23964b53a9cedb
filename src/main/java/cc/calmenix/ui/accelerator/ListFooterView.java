/*
 * A list footer inflated from view_list_footer straight into this LinearLayout. hide() and show()
 * switch its text between INVISIBLE and VISIBLE; INVISIBLE keeps the footer's space, so the list
 * height does not jump.
 */
package cc.calmenix.ui.accelerator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

final class ListFooterView extends LinearLayout {
	
	private TextView footerText;

	public ListFooterView(AccelerationListComponent component, Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_list_footer, this, true);
		
		footerText = (TextView) findViewById(R.id.acc_list_footer);
	}
	
	public final void hide()
	{
		footerText.setVisibility(INVISIBLE);
	}
	
	public final void show()
	{
		footerText.setVisibility(VISIBLE);
	}
}
