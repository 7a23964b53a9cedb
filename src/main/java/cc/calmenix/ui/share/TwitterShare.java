/*
 * Twitter share button, registered as share type 8. initTwitter must run before share, because it
 * sets up Fabric with the Twitter kit. A click runs onPrepared and then onShareFailed, which
 * checks the network and reports onLaunched with no auth step of its own. share opens the tweet
 * composer with the title and URL. Only a malformed URL is reported back as failure, so success is
 * inferred by the activity on its next resume.
 */
package cc.calmenix.ui.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.DebugLog;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class TwitterShare extends BaseShareComponent {

	private LinearLayout descriptionView;
	private TwitterAuthConfig authConfig;

	public TwitterShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.share_twitter, this);
		descriptionView = (LinearLayout)findViewById(R.id.description);
		descriptionView.setOnClickListener(this);
		setShareType(8);
	}

	@Override
	protected final void onShareSucceeded() {
		ShareListener listener = this.listener.get();
		if (listener != null) {
			listener.onPrepared(shareType);
			onShareFailed();
		}
	}

	public final void initTwitter(Context context) {
		authConfig = new TwitterAuthConfig(
			"YOUR_TWITTER_CONSUMER_KEY",
			"YOUR_TWITTER_CONSUMER_SECRET"
		);
		// Registers the Twitter kit with Fabric using the auth config built above.
		io.fabric.sdk.android.Fabric.with(context, new com.twitter.sdk.android.Twitter(authConfig));
	}

	@Override
	public final void share(ShareContent shareContent) {
		DebugLog.info();

		// All three fields must be set, although only title and URL go into the tweet.
		if (shareContent.text == null) {
			throw new IllegalArgumentException("No title for Facebook");
		}
		if (shareContent.title == null) {
			throw new IllegalArgumentException("No description for Facebook");
		}
		if (shareContent.url == null) {
			throw new IllegalArgumentException("No URL for Facebook");
		}

		com.twitter.sdk.android.tweetcomposer.TweetComposer.Builder composer =
				new com.twitter.sdk.android.tweetcomposer.TweetComposer.Builder(hostActivity);
		try {
	        // A URL that fails to parse skips the composer and reports failure to the listener.
	        composer.text(shareContent.title).url(new URL(shareContent.url));
	        composer.show();

		} catch (MalformedURLException e) {
			ShareListener listener = this.listener.get();
			if (listener != null) {
				listener.onFailed(shareType);
			}
		}
	}

	@Override
	public final void onShareFailed() {
		ShareListener listener = this.listener.get();
		if (listener != null) {
			if (!NetworkStatus.isNetworkConnected(getContext())) {
				ToastHelper.makeAnchoredToast(getContext(), R.string.vpn_error_tls_crypto, Toast.LENGTH_LONG, this, 5).show();
			} else {
				listener.onLaunched(shareType);
			}
		}
	}

}
