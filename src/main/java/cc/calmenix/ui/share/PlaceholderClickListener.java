/*
 * Click listener with empty behaviour; its constructor takes a ShareActivity and keeps nothing.
 */
package cc.calmenix.ui.share;

import android.view.View;

final class PlaceholderClickListener implements View.OnClickListener {

    PlaceholderClickListener(ShareActivity shareActivity) {
    }

    @Override
    public final void onClick(View v) {
    }

}
