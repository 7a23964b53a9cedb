/*
 * Kaixin share button on BaseShareComponent with share type 6, backed by the
 * cc.calmenix.share.KaixinShare helper. After the base task's onError, onShareSucceeded reports
 * onPrepared and then calls onShareFailed. That method builds the helper on first use from the
 * host activity and current listener, then calls authorize when online or shows an anchored toast
 * when offline. share passes the content title to a KaixinRecordTask run on that helper.
 */
package cc.calmenix.ui.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.share.KaixinRecordTask;
import cc.calmenix.system.NetworkStatus;

public class KaixinShare extends BaseShareComponent {
    /**
     * Fully qualified because it shares this class's simple name; it is created on the first
     * onShareFailed and then reused with the listener it received then.
     */
    private cc.calmenix.share.KaixinShare helper;
    private LinearLayout descriptionView;

    public KaixinShare(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.share_kaixin, this);

        this.descriptionView = (LinearLayout) this.findViewById(R.id.description);
        this.descriptionView.setOnClickListener(this);
        this.setShareType(6);
    }

    @Override
    protected final void onShareSucceeded() {
        ShareListener listener = this.listener.get();
        if (listener != null) {
            listener.onPrepared(this.shareType);
            this.onShareFailed();
        }
    }

    @Override
    public final void share(ShareContent share) {
        if (share.title == null) {
            throw new IllegalArgumentException("No description for Sina Weibo");
        }
        // Passes the helper as it stands, which is null until onShareFailed has run.
        new KaixinRecordTask(this.helper).execute(share.title, null);
    }

    @Override
    public final void onShareFailed() {
        // Checked first, so the helper is never built without an activity.
        if (this.hostActivity == null) {
            throw new NullPointerException("Host Activity Null");
        }

        if (this.helper == null) {
            this.helper = new cc.calmenix.share.KaixinShare(this.hostActivity, this.listener.get());
        }

        if (!NetworkStatus.isNetworkConnected(this.getContext())) {
            Toast error_message = ToastHelper.makeAnchoredToast(this.getContext(), R.string.vpn_error_tls_crypto, Toast.LENGTH_LONG, this, 5);
            error_message.show();
        } else {
            this.helper.authorize();
        }
    }
}
