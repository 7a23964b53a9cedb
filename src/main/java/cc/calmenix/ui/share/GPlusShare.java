/*
 * Google+ share button on BaseShareComponent with share type 10. After the base task's onError,
 * onShareSucceeded checks Google Play services: any result other than 0 is stored and reported as
 * onCancelled, while 0 leads to onShareFailed, which reports onLaunched when online or shows an
 * anchored toast when offline. share builds a PlusShare intent from the content and starts it for
 * a result, and reports onFailed if that throws.
 */
package cc.calmenix.ui.share;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.DebugLog;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusShare;

public class GPlusShare extends BaseShareComponent {
    private LinearLayout descriptionView;

    /**
     * Holds the last Play services availability result; it is 0 until the first check.
     */
    private int resultCode = 0;

    public GPlusShare(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.share_gplus, this);

        this.descriptionView = (LinearLayout) this.findViewById(R.id.description);
        this.descriptionView.setOnClickListener(this);
        this.setShareType(10);
    }

    @Override
    protected final void onShareSucceeded() {
        // 0 is ConnectionResult.SUCCESS, so any other value cancels the share.
        this.resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getContext());
        if (this.resultCode != 0) {
            ShareListener listener = this.listener.get();
            if (listener != null) {
                listener.onCancelled(this.shareType);
            }
        } else {
            this.onShareFailed();
        }
    }

    @Override
    public final void share(ShareContent share) {
        // This Method Cannot be Overrided
        DebugLog.logEntry();

        // Checking for right entity
        if (share.text == null) {
            // Validation runs in the order text, title, url, and the first null throws.
            throw new IllegalArgumentException("No Title for G+");
        }

        if (share.title == null) {
            throw new IllegalArgumentException("No description for G+");
        }

        if (share.url == null) {
            throw new IllegalArgumentException("No url for G+");
        }

        try {
            PlusShare.Builder sharebuilder = new PlusShare.Builder(this.hostActivity);
            // The url serves as both the content link and the VIEW call-to-action target, and
            // title is the post text.
            sharebuilder.setType("text/plain")
                    .addCallToAction("VIEW", Uri.parse(share.url), "/")
                    .setText(share.title)
                    .setContentUrl(Uri.parse(share.url));
            // The host activity receives the outcome under request code 65437.
            this.hostActivity.startActivityForResult(sharebuilder.getIntent(), 65437);
        } catch (Exception e) {
            // Any exception while building or starting the intent is logged and reported as
            // onFailed instead of propagating.
            DebugLog.logError();
            ShareListener listener = this.listener.get();
            if (listener != null) {
                listener.onFailed(this.shareType);
            }
        }
    }

    @Override
    public final void onShareFailed() {
        ShareListener share = this.listener.get();
        if (share != null) {
            if (!NetworkStatus.isNetworkConnected(this.getContext())) {
                Toast error_message = ToastHelper.makeAnchoredToast(this.getContext(), R.string.vpn_error_tls_crypto, Toast.LENGTH_LONG, this, 5);
                error_message.show();
            } else {
                share.onLaunched(this.shareType);
            }
        }
    }

    /**
     * Returns the code stored by the last onShareSucceeded, or 0 before any check.
     */
    public final int getResultCode() {
        return this.resultCode;
    }
}
