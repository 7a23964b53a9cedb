package cc.calmenix.share;

import com.lanterel.connect.listener.KaixinAuthListener;

/**
 * Maps the four auth outcomes to listener calls tagged 6; b and c both report cancellation. A null
 * listener is skipped.
 */
final class KaixinAuthCallback implements KaixinAuthListener {

	private KaixinShare share;
	
	KaixinAuthCallback(KaixinShare share) {
		this.share = share;
	}
	
	@Override
	public final void a() {
		if (share.listener != null)
			share.listener.onLaunched(6);
	}

	@Override
	public final void b() {
		if (share.listener != null)
			share.listener.onCancelled(6);
	}

	@Override
	public final void c() {
		if (share.listener != null)
			share.listener.onCancelled(6);
	}

	@Override
	public final void d() {
		if (share.listener != null)
			share.listener.onRetry(6);
	}

}
