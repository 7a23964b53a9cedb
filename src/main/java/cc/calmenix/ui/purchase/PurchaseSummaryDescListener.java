/*
 * Click handler that opens NBDescActivity from the host of the PurchaseSummary given at
 * construction.
 */
package cc.calmenix.ui.purchase;

import android.view.View;

final class PurchaseSummaryDescListener implements View.OnClickListener
{
    private PurchaseSummary summary;

    PurchaseSummaryDescListener(final PurchaseSummary summary)
    {
        this.summary = summary;
    }

    @Override public final void onClick(View v)
    {
        NBDescActivity.start(summary.host);
    }
}
