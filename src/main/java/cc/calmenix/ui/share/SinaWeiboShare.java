/*
 * Sina Weibo share button, registered as share type 1. A click ends in onShareSucceeded, which
 * records the type with the listener through onPrepared and then runs onShareFailed. onShareFailed
 * checks the network, creates the WeiboShareHelper on first use, and either reports onLaunched
 * right away when a saved token restores or starts a login. The login result comes back through
 * onActivityResult, which forwards it to the helper and reports onLaunched. share needs the helper
 * that onShareFailed creates, so it must come after that step.
 */
package cc.calmenix.ui.share;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.share.WeiboShareHelper;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.DebugLog;

public class SinaWeiboShare extends BaseShareComponent {

	private LinearLayout descriptionView;
    private WeiboShareHelper sinaAuth = null;

	public SinaWeiboShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.share_sina_weibo, this);
		descriptionView = (LinearLayout)findViewById(R.id.view_share);
		descriptionView.setOnClickListener(this);
		setShareType(1);
	}

	@Override
	protected final void onShareSucceeded() {
        ShareListener listener = this.listener.get();
        if (listener != null) {
            listener.onPrepared(shareType);
            onShareFailed();
		}
	}

    /**
     * The launch is reported after forwarding, whatever the result code.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        WeiboShareHelper.onActivityResult(requestCode, resultCode, data);
        ShareListener listener = this.listener.get();
        if (listener != null) {
        listener.onLaunched(shareType);
        }
	}

	@Override
	public final void share(ShareContent shareContent) {
		if (shareContent.title == null) {
			throw new IllegalArgumentException("No description for Sina Weibo");
		}

        // summary holds the cached image path, or null when no image is attached.
        sinaAuth.shareStatus(shareContent.title, shareContent.summary, null, null);
	}

	@Override
	public final void onShareFailed() {
        ShareListener listener = this.listener.get();
        if (listener != null) {
            // With no network, the toast is anchored to this view and no helper is created.
            if (!NetworkStatus.isNetworkConnected(getContext())) {
                ToastHelper.makeAnchoredToast(getContext(), R.string.vpn_error_tls_crypto, Toast.LENGTH_LONG, this, 5).show();
            } else {
                if (sinaAuth == null) {
                    sinaAuth = new WeiboShareHelper(getContext(), listener);
                }

                if (sinaAuth.restoreSavedToken()) {
                    listener.onLaunched(shareType);
                } else {
                    DebugLog.trace();
                    sinaAuth.login();
                }
            }
		}
	}
}
