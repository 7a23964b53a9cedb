package cc.calmenix.ui.dialog;

import android.content.Context;

/**
 * A DialogBuilder under the name its callers use.
 */
public class AlertDialogBuilder extends DialogBuilder
{
    public AlertDialogBuilder(Context context)
    {
        super(context);
    }
}
