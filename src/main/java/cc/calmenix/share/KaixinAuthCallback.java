/*
 * Relays the SDK's authorization outcome to the share listener with code 6. Success reports a
 * launch, dismissal or cancel reports a cancellation, and failure asks for a retry. Each callback
 * does nothing when no listener is set.
 */
package cc.calmenix.share;

import com.lanterel.connect.listener.KaixinAuthListener;

final class KaixinAuthCallback implements KaixinAuthListener {

	private KaixinShare share;
	
	KaixinAuthCallback(KaixinShare share) {
		this.share = share;
	}
	
	@Override
	public final void onAuthSucceed() {
		if (share.listener != null)
			share.listener.onLaunched(6);
	}

	@Override
	public final void onDialogDismissed() {
		if (share.listener != null)
			share.listener.onCancelled(6);
	}

	@Override
	public final void onAuthCancel() {
		if (share.listener != null)
			share.listener.onCancelled(6);
	}

	@Override
	public final void onAuthFailed() {
		if (share.listener != null)
			share.listener.onRetry(6);
	}

}
