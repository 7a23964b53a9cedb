package cc.calmenix.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.system.AppPrefs;
import cc.calmenix.ui.SquareActivity;

/**
 * First-launch guide. Finishing it marks the guide as seen (launchv7) and opens the square.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Welcome. The firewall controls which apps may use the network.");
		Button start = new Button(this);
		start.setText("Start");
		root.addView(text);
		root.addView(start);
		setContentView(root);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppPrefs.setLaunchV7(GuideActivity.this, Boolean.TRUE);
				SquareActivity.startSquare(GuideActivity.this);
				finish();
			}
		});
	}
}
