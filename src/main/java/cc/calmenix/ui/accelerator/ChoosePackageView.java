/*
 * Compound view for the add-a-package row, inflated from its own layout. Its setOnClickListener
 * hands the listener to the inner add container, so only taps on that container reach it, not taps
 * elsewhere in the view.
 */
package cc.calmenix.ui.accelerator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cc.calmenix.android_firewall.R;

public class ChoosePackageView extends LinearLayout {
    private LinearLayout addContainer;

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.addContainer.setOnClickListener(onClickListener);
    }

    public ChoosePackageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.view_package_choose, this, true);
        this.addContainer = (LinearLayout) findViewById(R.id.acc_add_container);
    }
}
