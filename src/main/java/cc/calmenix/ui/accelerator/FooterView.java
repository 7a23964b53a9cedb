/*
 * List footer for ChoosePackageActivity: it inflates the footer layout and hands its text view to
 * the activity's footerText, which the activity's scroll handling shows and hides.
 */
package cc.calmenix.ui.accelerator;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

final class FooterView extends LinearLayout {
    public FooterView(ChoosePackageActivity choosePackageActivity, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_list_footer, this, true);
        choosePackageActivity.footerText = (TextView) findViewById(R.id.acc_list_footer);
    }
}
