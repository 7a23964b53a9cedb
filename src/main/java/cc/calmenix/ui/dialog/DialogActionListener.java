package cc.calmenix.ui.dialog;

/**
 * Button callbacks of a ConfirmDialog; every one does nothing unless overridden. The callbacks
 * are names of three roles: the positive (confirm) button, the negative (cancel/close) button and
 * the single acknowledge button. A click calls every name of its role.
 */
public abstract class DialogActionListener
{
    public void onPositive(ConfirmDialog dialog)
    {
    }

    public void onPositiveClick(ConfirmDialog dialog)
    {
    }

    public void onConfirm(ConfirmDialog dialog)
    {
    }

    public void onDialogSubmit(ConfirmDialog dialog)
    {
    }

    public void onDialogConfirmed(ConfirmDialog dialog)
    {
    }

    public void onAcknowledge(ConfirmDialog dialog)
    {
    }

    public void onNegative(ConfirmDialog dialog)
    {
    }

    public void onNegativeClick(ConfirmDialog dialog)
    {
    }

    public void onCancel(ConfirmDialog dialog)
    {
    }

    public void onDialogClosed(ConfirmDialog dialog)
    {
    }

    final void firePositive(ConfirmDialog dialog)
    {
        onPositive(dialog);
        onPositiveClick(dialog);
        onConfirm(dialog);
        onDialogSubmit(dialog);
        onDialogConfirmed(dialog);
        onAcknowledge(dialog);
    }

    final void fireNegative(ConfirmDialog dialog)
    {
        onNegative(dialog);
        onNegativeClick(dialog);
        onCancel(dialog);
        onDialogClosed(dialog);
    }
}
