/*
 * Click handler that empties the search field and reruns the activity's app filter with an empty
 * query.
 */
package cc.calmenix.ui.accelerator;

import android.view.View;

final class ClearSearchListener implements View.OnClickListener {
    private ChoosePackageActivity activity;

    ClearSearchListener(ChoosePackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.searchInput.setText("");
        ChoosePackageActivity.filterApps(activity, "");
    }
}
