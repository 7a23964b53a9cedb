/*
 * Tencent Weibo share button, registered as share type 2. A click runs onPrepared and then
 * onShareFailed, which requires a host activity and a network connection. It then opens the
 * Authorize screen when ShareSessionManager reports the token expired, or reports onLaunched
 * otherwise. share sends the title and optional image URL through a TencentShareClient and passes
 * this object as the HTTP callback. The outcome arrives in a(Object) and becomes onSucceeded or
 * onFailed.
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
import cc.calmenix.share.Authorize;
import cc.calmenix.share.ShareSessionManager;
import cc.calmenix.share.TencentShareClient;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.DebugLog;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class TencentWeiboShare extends BaseShareComponent implements HttpCallback {
	
	private LinearLayout descriptionView;

    private TencentShareClient shareClient = null;
    private ShareSessionManager authHelper;

	public TencentWeiboShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.share_tencent_weibo, this);
		descriptionView = (LinearLayout)findViewById(R.id.description);
		descriptionView.setOnClickListener(this);
        setShareType(2);
	}

	@Override
	protected final void onShareSucceeded() {
        ShareListener listener = this.listener.get();
        if (listener != null) {
	        listener.onPrepared(shareType);
	        onShareFailed();
		}
	}

	@Override
	public final void share(ShareContent shareContent) {
        ShareListener listener = this.listener.get();
        if (listener != null) {
			if (shareClient == null) {
				// The client is built on the first share from the value Util.a returns for
				// "ACCESS_TOKEN", and reused on later shares. A null or empty value reports
				// failure without sending.
				String accessToken = Util.a(hostActivity.getApplicationContext(), "ACCESS_TOKEN");
				if (accessToken == null || accessToken.isEmpty()) {
					DebugLog.fatal();
                    listener.onFailed(shareType);
					return;
				}
				shareClient = new TencentShareClient(new AccountModel(accessToken));
			}
			if (shareContent.title == null) {
				throw new IllegalArgumentException("No description for Tencent Weibo");
			}

			// shareContent.key carries the image URL, or null when no image is attached, and this
			// object receives the response.
			shareClient.sendMessage(getContext(), shareContent.title, "json", 0.0, 0.0,
					shareContent.key, 0, 0, this, null, 4);
		}
	}

	@Override
	public final void a(Object obj) {
		DebugLog.debug();
        ShareListener listener = this.listener.get();
        if (listener != null && obj != null) {
			ModelResult result = (ModelResult)obj;
			if (result.b() == true) {
                listener.onSucceeded(shareType);
			} else {
                listener.onFailed(shareType);
			}
		}
	}

	@Override
	public final void onShareFailed() {
        ShareListener listener = this.listener.get();
        if (listener != null) {
	        if (hostActivity == null) {
	        	throw new NullPointerException("Host Activit null");
			}

			if (!NetworkStatus.isNetworkConnected(getContext())) {
                ToastHelper.makeAnchoredToast(getContext(), R.string.vpn_error_tls_crypto, Toast.LENGTH_LONG, this, 5).show();
            } else {
	        	if (authHelper == null) {
	        		authHelper = ShareSessionManager.getInstance(listener);
				}

	            // An expired token starts the Authorize screen without reporting a launch. A valid
	            // token reports onLaunched so the activity builds the content.
	            if (ShareSessionManager.isTokenExpired(hostActivity)) {
	                Intent intent = new Intent(hostActivity, Authorize.class);
	               hostActivity.startActivity(intent);
	            } else {
                    listener.onLaunched(shareType);
	            }
	        }
		}
	}
}
