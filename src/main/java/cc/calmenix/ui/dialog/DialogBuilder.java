package cc.calmenix.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Fluent builder of a ConfirmDialog with a title, a message, up to two buttons (positive and
 * negative) and one DialogActionListener. Every setter returns the builder; show() builds and
 * shows the dialog. The setters with other names are the same operations under the callers' names.
 */
public class DialogBuilder
{
    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private int positiveText;
    private int negativeText;
    private boolean cancelable = true;
    private DialogActionListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    public DialogBuilder(Context context)
    {
        this.context = context;
    }

    public DialogBuilder setTitle(CharSequence title)
    {
        this.title = title;
        return this;
    }

    public DialogBuilder setTitle(int titleRes)
    {
        return setTitle(context.getText(titleRes));
    }

    public DialogBuilder setMessage(CharSequence message)
    {
        this.message = message;
        return this;
    }

    public DialogBuilder setMessage(int messageRes)
    {
        return setMessage(context.getText(messageRes));
    }

    public DialogBuilder setPositiveButton(int textRes)
    {
        positiveText = textRes;
        return this;
    }

    public DialogBuilder setPositiveButtonText(int textRes)
    {
        return setPositiveButton(textRes);
    }

    public DialogBuilder setConfirmButton(int textRes)
    {
        return setPositiveButton(textRes);
    }

    /** The single button of a one-button dialog; it reports as the positive one. */
    public DialogBuilder setAcknowledgeButton(int textRes)
    {
        return setPositiveButton(textRes);
    }

    public DialogBuilder setButtonText(int textRes)
    {
        return setPositiveButton(textRes);
    }

    public DialogBuilder setNegativeButton(int textRes)
    {
        negativeText = textRes;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setActionListener(DialogActionListener listener)
    {
        this.listener = listener;
        return this;
    }

    public DialogBuilder setListener(DialogActionListener listener)
    {
        return setActionListener(listener);
    }

    public DialogBuilder setOnClickListener(DialogActionListener listener)
    {
        return setActionListener(listener);
    }

    public DialogBuilder setOnConfirmListener(DialogActionListener listener)
    {
        return setActionListener(listener);
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        dismissListener = listener;
        return this;
    }

    public DialogBuilder setDismissListener(DialogInterface.OnDismissListener listener)
    {
        return setOnDismissListener(listener);
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener)
    {
        cancelListener = listener;
        return this;
    }

    /** A dialog closed without a button (back key, outside touch) reports to this listener. */
    public DialogBuilder setOnCancelListener(final DialogInterface.OnDismissListener listener)
    {
        return setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                listener.onDismiss(dialog);
            }
        });
    }

    public ConfirmDialog show()
    {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (positiveText != 0) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(positiveText),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which)
                        {
                            if (listener != null) {
                                listener.firePositive(dialog);
                            }
                        }
                    });
        }
        if (negativeText != 0) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(negativeText),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which)
                        {
                            if (listener != null) {
                                listener.fireNegative(dialog);
                            }
                        }
                    });
        }
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(dismissListener);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.show();
        return dialog;
    }
}
