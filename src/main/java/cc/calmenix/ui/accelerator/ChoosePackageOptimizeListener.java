/*
 * When the optimize button is tapped, flips back any open row in the chooser, then shows the
 * acc_optimized_prompt text as a long toast anchored to that button.
 */
package cc.calmenix.ui.accelerator;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;

final class ChoosePackageOptimizeListener implements View.OnClickListener {

	private Button button;
	private ChoosePackageAdapter adapter;
	
	ChoosePackageOptimizeListener(ChoosePackageAdapter adapter, Button button)
	{
		this.adapter = adapter;
		this.button = button;
	}
	
	@Override
	public final void onClick(View v) {
		adapter.activity.resetFlip();

		ToastHelper.makeAnchoredTextToast(
				adapter.activity, 
				adapter.activity.getString(R.string.acc_optimized_prompt), 
				Toast.LENGTH_LONG, 
				button, 
				5).show();
	}

}
