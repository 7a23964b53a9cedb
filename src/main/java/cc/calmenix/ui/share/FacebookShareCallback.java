/*
 * Relays the result of a Facebook share dialog to a ShareListener. Each report is tagged with the
 * share type read from the FacebookShare when the callback fires. Completion becomes onSucceeded.
 * An error becomes onFailed, except a user cancellation, which only reaches the debug log and
 * makes no listener call.
 */
package cc.calmenix.ui.share;

import android.os.Bundle;

import cc.calmenix.util.DebugLog;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.FacebookDialog;

final class FacebookShareCallback implements FacebookDialog.Callback {

    private FacebookShare share;
    private ShareListener listener;

    FacebookShareCallback(FacebookShare fbShare, ShareListener fbShareListener) {
        share = fbShare;
        listener = fbShareListener;
    }

    @Override
    public final void onComplete(FacebookDialog.PendingCall call, Bundle result) {
        listener.onSucceeded(share.shareType);
    }

    @Override
    public final void onError(FacebookDialog.PendingCall call, Exception error, Bundle data) {
        DebugLog.debug();
        if (error instanceof FacebookOperationCanceledException) {
            // A cancellation by the user is not reported as a failure.
        } else {
            DebugLog.error();
            listener.onFailed(share.shareType);
        }
    }

}
