package cc.calmenix.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog the builders of this package show; its buttons report to a DialogActionListener.
 */
public class ConfirmDialog extends AlertDialog
{
    public ConfirmDialog(Context context)
    {
        super(context);
    }
}
