/*
 * Click handler that asks PurchaseSummary to show its flow toast for the summary given at
 * construction.
 */
package cc.calmenix.ui.purchase;

import android.view.View;

final class PurchaseSummaryActionListener implements View.OnClickListener
{
    private PurchaseSummary summary;

    PurchaseSummaryActionListener(final PurchaseSummary summary)
    {
        this.summary = summary;
    }

    @Override public final void onClick(View v)
    {
        PurchaseSummary.showFlowToast(summary);
    }
}
