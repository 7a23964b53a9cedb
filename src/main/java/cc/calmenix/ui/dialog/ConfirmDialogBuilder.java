package cc.calmenix.ui.dialog;

import android.content.Context;

/**
 * A DialogBuilder under the name its callers use.
 */
public class ConfirmDialogBuilder extends DialogBuilder
{
    public ConfirmDialogBuilder(Context context)
    {
        super(context);
    }
}
