/*
 * Footer with two rotatable buttons whose states follow the activity that hosts it. The
 * constructor inflates the layout and wires each button to a click listener built with this view.
 * setHost must then be called with the host activity, because getHost throws when no host was ever
 * set. updateButtons reads the host back through a weak reference, sets each button's state from
 * the host's class and hides the free button on the acceleration screen.
 */
package cc.calmenix.ui.accelerator;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.RotatableButton;
import cc.calmenix.ui.purchase.NBDescActivity;
import cc.calmenix.ui.purchase.PurchaseFlowActivity;

import java.lang.ref.WeakReference;

public class AccFooterView extends LinearLayout {
    private RotatableButton buyFlowButton;
    private RotatableButton freeNbButton;
    /**
     * Held weakly, so once the activity is collected getHost returns null rather than the
     * activity.
     */
    private WeakReference<Activity> hostRef = null;

    public void setHost(Activity activity) {
        // Only the first host is kept; later calls are ignored.
        if (this.hostRef == null) {
            this.hostRef = new WeakReference<>(activity);
        }
    }

    final Activity getHost() {
        if (this.hostRef != null) {
            return (Activity) this.hostRef.get();
        }
        throw new IllegalArgumentException("Missed method: setHost");
    }

    public final void updateButtons() {
        Activity host = getHost();
        if (host != null) {
            // State 1 when the host is a PurchaseFlowActivity or a subclass of it, otherwise 2.
            this.buyFlowButton.setState(host instanceof PurchaseFlowActivity ? 1 : 2);
            RotatableButton rotatableButton = this.freeNbButton;
            int i = 2;
            // Exact class match, so a subclass of NBDescActivity gets state 2, unlike the
            // instanceof test above.
            if (host.getClass().equals(NBDescActivity.class)) {
                i = 1;
            }
            rotatableButton.setState(i);
        }
        // A collected host fails this check, which leaves the free button visible.
        if (getHost() instanceof AccelerationActivity) {
            this.freeNbButton.setVisibility(View.GONE);
        } else {
            this.freeNbButton.setVisibility(View.VISIBLE);
        }
    }

    public AccFooterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.acc_footer, this, true);
        this.freeNbButton = (RotatableButton) findViewById(R.id.free_nb);
        this.buyFlowButton = (RotatableButton) findViewById(R.id.buy_flow_button);
        this.freeNbButton.setOnClickListener(new PurchaseDescClickListener(this));
        this.buyFlowButton.setOnClickListener(new PurchaseFlowClickListener(this));
    }
}
