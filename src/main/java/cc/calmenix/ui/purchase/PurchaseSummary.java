/*
 * Header view showing the nb balance and remaining flow. The owning activity supplies values
 * through setNbCount and setFlow, and passes itself once to setHost, which wires the click
 * handlers of the two containers. showFlowToast reads the flow bytes from the DAO and places a
 * toast near the flow text.
 */
package cc.calmenix.ui.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.util.AppUtils;

public class PurchaseSummary extends LinearLayout {
   private LinearLayout nbContainer;
   private TextView nbText;
   
   LinearLayout flowContainer;
   TextView flowText;
   private TextView flowUnitText;
   
   /**
    * Set by the first setHost call; later calls keep that first activity.
    */
   Activity host;
   
   public PurchaseSummary(Context context) {
      super(context);
      host = null;
   }
   
   /**
    * Only this constructor inflates the layout and looks up the child views.
    */
   public PurchaseSummary(Context context, AttributeSet attrs) {
      super(context, attrs);
      LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      inf.inflate(R.layout.purchase_summary, this);
      
      host = null;
      flowContainer = (LinearLayout) findViewById(R.id.purchase_flow_container);
      
      nbContainer = (LinearLayout) findViewById(R.id.purchase_summary_nb_container);
      nbText = (TextView) findViewById(R.id.purchase_summary_nb);
      flowText = (TextView) findViewById(R.id.purchase_summary_flow);
      flowUnitText = (TextView) findViewById(R.id.purchase_summary_flow_unit);
   }
   
   static void showFlowToast(PurchaseSummary summary) {
      String text = String.format(summary.getResources().getString(R.string.purchase_toast_flow),
            AppUtils.formatBytes(DaoManager.getInstance(summary.getContext()).getAccountDao().getFlowBytes()));
      Toast toast = Toast.makeText(summary.getContext(), text, Toast.LENGTH_SHORT);
      // Example: a container at x 40 and flow text at x 200, y 300 give an x offset of 120 and a y
      // offset of 150.
      int[] containerPos = new int[2];
      int[] flowPos = new int[2];
      summary.flowContainer.getLocationOnScreen(containerPos);
      summary.flowText.getLocationOnScreen(flowPos);
      toast.setMargin(0.0f, 0.0f);
      // Place the toast halfway between the container's left edge and the flow text.
      toast.setGravity(Gravity.TOP | Gravity.LEFT, (flowPos[0] - containerPos[0]) / 2 + containerPos[0], flowPos[1] / 2);
      toast.show();
   }
   
   public void setHost(Activity host) {
      if (this.host != null) {
         return;
      }
      
      this.host = host;
      nbContainer.setOnClickListener(new PurchaseSummaryDescListener(this));
      flowContainer.setOnClickListener(new PurchaseSummaryActionListener(this));
   }
   
   public final void setNbCount(int count) {
      nbText.setText("" + count);
   }
   
   /**
    * Picks the unit by thresholds of 1024, 1024*1024 and 1024*1024*1024, and formats to one
    * decimal; values under 1024 stay whole bytes. For example, 1023 gives 1023 B and 1536 gives
    * 1.5 KB, and anything from 1 GB up is shown in GB.
    */
   public final void setFlow(long nbBytes) {
      String str = "";
      String unit = "";
      if (nbBytes < 1024) {
         str = "" + nbBytes;
         unit = "B";
      } else if (nbBytes < 1024 * 1024) {
         str = AppUtils.formatFloat(nbBytes * 1.0f / 1024f, 1);
         unit = "KB";
      } else if (nbBytes < 1024 * 1024 * 1024) {
         str = AppUtils.formatFloat(nbBytes * 1.0f / (1024 * 1024f), 1);
         unit = "MB";
      } else {
         str = AppUtils.formatFloat(nbBytes * 1.0f / (1024 * 1024 * 1024f), 1);
         unit = "GB";
      }
      
      flowText.setText(str);
      flowUnitText.setText(unit);
   }
}
