/*
 * Summary card that shows the flow balance, today's usage and the average usage, each formatted as
 * a file size. The constructor caches the text views. Each updateSummary call reads fresh values
 * from the DAOs through the application context. The plus view gets its click handler from outside
 * through setPlusFlow.
 */
package cc.calmenix.ui.accelerator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.util.AppUtils;

public class AccSummaryView extends FrameLayout {
    private Context appContext;
    private TextView averageUsedText;
    private View plusView;
    private TextView summaryText;
    private TextView todayUsedText;

    public AccSummaryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.appContext = context.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.view_acc_summary, this, true);
        this.summaryText = (TextView) findViewById(R.id.acc_summary);
        this.plusView = findViewById(R.id.plus);
        this.todayUsedText = (TextView) findViewById(R.id.acc_today_used);
        this.averageUsedText = (TextView) findViewById(R.id.acc_avg_used);
    }

    public final void updateSummary() {
        // The acc_summary resource is used as a format string with one slot, which is filled with
        // the balance after it is formatted as a file size.
        String format = String.format(getResources().getString(R.string.acc_summary),
                new Object[]{AppUtils.formatFileSize(DaoManager.getInstance(this.appContext).getFlowDao().getBalance())});
        this.summaryText.setText(format);
        this.averageUsedText.setText(AppUtils.formatFileSize(DaoManager.getInstance(this.appContext).getMainDao().getAverageUsed()));
        this.todayUsedText.setText(AppUtils.formatFileSize(DaoManager.getInstance(this.appContext).getMainDao().getTodayUsed()));
    }

    public void setPlusFlow(OnClickListener onClickListener) {
        this.plusView.setOnClickListener(onClickListener);
    }
}
