/*
 * Click listener that does nothing on click; its constructor keeps no reference to the activity.
 */
package cc.calmenix.ui.share;

import android.view.View;

final class IdleClickListener implements View.OnClickListener {

    IdleClickListener(ShareActivity shareActivity) {
    }

    @Override
    public final void onClick(View v) {
    }

}
