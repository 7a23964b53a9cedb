/*
 * Reruns the activity's app filter with the field's current text on every change. The
 * before-change and after-change callbacks do nothing.
 */
package cc.calmenix.ui.accelerator;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    private ChoosePackageActivity activity;

    SearchTextWatcher(ChoosePackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null sequence is treated as an empty query, so filterApps always receives a non-null
        // string.
        if (s == null) {
            ChoosePackageActivity.filterApps(activity, "");
        } else {
            ChoosePackageActivity.filterApps(activity, s.toString());
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }
}
