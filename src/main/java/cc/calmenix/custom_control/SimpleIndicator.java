/*
 * A layout holding a message row that starts hidden. showMessage sets the text from a resource and
 * shows the row, and hideIndicator collapses it again.
 */
package cc.calmenix.custom_control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

public class SimpleIndicator extends LinearLayout {
    private LinearLayout indicatorContainer;
    private TextView messageView;

    public SimpleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(
                R.layout.view_simple_indicator, this, true);
        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        messageView = (TextView) findViewById(R.id.indicator_message);
        // Hidden right after inflation, so the indicator takes no space until showMessage is
        // called.
        indicatorContainer.setVisibility(GONE);
    }

    public final void showMessage(int stringId) {
        messageView.setText(stringId);
        indicatorContainer.setVisibility(VISIBLE);
    }

    public final void hideIndicator() {
        indicatorContainer.setVisibility(GONE);
    }
}
