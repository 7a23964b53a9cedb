/*
 * Relays the result of the login started by PopUpDialog's submit button to the dialog's auth
 * listener and closes the progress dialog that the click opened. It reads the dialog's
 * package-private listener and progressDialog fields directly, and calls the listener without a
 * null check.
 */
package com.lanterel.connect.loginwithoutwebview;

import com.lanterel.connect.exception.KaixinAuthError;
import com.lanterel.connect.exception.KaixinError;
import com.lanterel.connect.listener.AsyncKaixinListener;

class PopUpDialog$1 implements AsyncKaixinListener {

    private PopUpDialog dialog;

    PopUpDialog$1(PopUpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onComplete() {
        if (dialog.progressDialog != null) {
            dialog.progressDialog.dismiss();
        }

        dialog.listener.onAuthSucceed();
    }

    @Override
    public final void onKaixinError(KaixinError error) {
        // A null error reports nothing to the listener but still closes the progress dialog.
        if (error != null) {
            new KaixinAuthError(error.getMessage(), error.getMessage(), error.getRequest());
            dialog.listener.onAuthFailed();
        }
        if (dialog.progressDialog != null) {
            dialog.progressDialog.dismiss();
        }
    }

    @Override
    public final void onException(Throwable throwable) {
        new KaixinAuthError(throwable.getMessage(), throwable.getMessage(), null);
        dialog.listener.onAuthFailed();
        if (dialog.progressDialog != null) {
            dialog.progressDialog.dismiss();
        }
    }
}
