/*
 * Captures a package name and list position when the dialog is built. On dismissal it hands both
 * to ChoosePackageActivity.confirmPackage, so confirmation runs whenever the dialog closes,
 * however it was closed.
 */
package cc.calmenix.ui.accelerator;

import android.content.DialogInterface;

final class PackageDismissListener implements DialogInterface.OnDismissListener {
    private ChoosePackageActivity activity;
    private String packageName;
    private int position;

    PackageDismissListener(ChoosePackageActivity activity, String packageName, int position) {
        this.activity = activity;
        this.packageName = packageName;
        this.position = position;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ChoosePackageActivity.confirmPackage(this.activity, this.packageName, this.position);
    }
}
