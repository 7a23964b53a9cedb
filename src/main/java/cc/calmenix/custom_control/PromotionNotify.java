/*
 * Shows a bonus-traffic badge inside an inflated layout. setFlow stores a byte count, and
 * updateFlowText formats it in the largest fitting binary unit and makes the container visible. On
 * the first window focus gain, the circle view's height is made equal to its measured width.
 * Clicks on the container go to a PromotionClickListener.
 */
package cc.calmenix.custom_control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.DebugLog;

public class PromotionNotify extends RelativeLayout {
    private boolean layoutDone = false;
    private long flow;
    private View circle;   // make circle constraint in square
    private TextView bonusFlowText;
    private TextView bonusFlowUnit;
    RelativeLayout container;

    public PromotionNotify(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.promotion_notify, this, true);

        container     = (RelativeLayout) findViewById(R.id.promotion_container);
        circle        = findViewById(R.id.promotion_circle);
        bonusFlowText = (TextView) findViewById(R.id.promotion_bonus_flow);
        bonusFlowUnit = (TextView) findViewById(R.id.promotion_bonus_flow_unit);

        // The click listener receives this view, not the container.
        container.setOnClickListener(new PromotionClickListener(this));
    }

    /**
     * The count is divided by the largest power of 1024 it reaches, and integer division
     * truncates. For example 1536 shows "1" KB and 5 * 1024 * 1024 + 1 shows "5" MB. Values under
     * 1024 show as bytes.
     */
    public final void updateFlowText() {
        DebugLog.trace();
        if (flow >= 1024L * 1024L * 1024L) {
            bonusFlowText.setText("" + flow / (1024L * 1024L * 1024L));
            bonusFlowUnit.setText("GB");
        } else if (flow >= 1024L * 1024L) {
            bonusFlowText.setText("" + flow / (1024L * 1024L));
            bonusFlowUnit.setText("MB");
        } else if (flow >= 1024L) {
            bonusFlowText.setText("" + flow / 1024L);
            bonusFlowUnit.setText("KB");
        } else {
            bonusFlowText.setText("" + flow);
            bonusFlowUnit.setText("B");
        }

        container.setVisibility(VISIBLE);
    }

    /**
     * Visibility here is only ever set to VISIBLE by updateFlowText, so this reports whether the
     * layout's own setting or that call made it visible.
     */
    public final boolean isShowing() {
        return container.getVisibility() == VISIBLE;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        new StringBuilder("focus:").append(hasFocus);
        DebugLog.debug();
        // Width is read at focus time because getWidth returns 0 before layout. layoutDone ensures
        // the square sizing is applied once.
        if (!this.layoutDone && hasFocus) {
            int width = circle.getWidth();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    this.circle.getLayoutParams();
            params.width  = width;
            params.height = width;
            circle.setLayoutParams(params);
            this.layoutDone = true;
        }
    }

    /**
     * Only stores the value. updateFlowText must be called to show it.
     */
    public void setFlow(long bonusFlow) {
        this.flow = bonusFlow;
    }
}
