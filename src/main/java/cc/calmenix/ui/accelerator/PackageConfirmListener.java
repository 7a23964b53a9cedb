/*
 * Confirm action for the package prompt: it holds the package name and list position given by
 * showPackagePrompt. On confirm it closes the dialog and calls confirmPackage, which saves the
 * choice and finishes the activity.
 */
package cc.calmenix.ui.accelerator;

import cc.calmenix.ui.dialog.ConfirmDialog;
import cc.calmenix.ui.dialog.DialogActionListener;

final class PackageConfirmListener extends DialogActionListener {
    private ChoosePackageActivity activity;
    private String packageName;
    private int packagePosition;

    PackageConfirmListener(ChoosePackageActivity activity2, String packageName2,
            int packagePosition2) {
        this.activity = activity2;
        this.packageName = packageName2;
        this.packagePosition = packagePosition2;
    }

    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        // Drop the dismiss listener so closing the dialog here does not trigger it
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        ChoosePackageActivity.confirmPackage(this.activity, this.packageName, this.packagePosition);
    }
}
