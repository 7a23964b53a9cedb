/*
 * Sets the dialog window's soft input mode so that the keyboard is shown whenever the dialog's
 * text field gains focus; losing focus changes nothing. The activity argument is not stored.
 */
package cc.calmenix.ui.cs;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class FocusShowKeyboardListener implements View.OnFocusChangeListener {
    private AlertDialog dialog;

    FocusShowKeyboardListener(FAQCSActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
