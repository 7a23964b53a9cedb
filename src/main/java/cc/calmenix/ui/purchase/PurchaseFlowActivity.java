/*
 * PurchaseServiceActivity screen for service type 3, opened through startFlow. onCreate sets the
 * service type and the flow title and subtitle resources after the base class has set up.
 */
package cc.calmenix.ui.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.calmenix.android_firewall.R;

	public class PurchaseFlowActivity extends PurchaseServiceActivity {
		public static void startFlow(Activity context) {
			Intent loadingIntent = new Intent(context, PurchaseFlowActivity.class);
			loadingIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(loadingIntent);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			serviceType = 3;
			titleRes = R.string.flow_title;
			subTitleRes = R.string.flow_sub_title;
		}

	}
