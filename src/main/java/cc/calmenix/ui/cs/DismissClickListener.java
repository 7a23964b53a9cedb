/*
 * Dialog button handler that only dismisses the dialog; it does not keep the activity passed to
 * its constructor.
 */
package cc.calmenix.ui.cs;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(FAQCSActivity activity) {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
