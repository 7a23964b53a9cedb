/*
 * Facebook share button on BaseShareComponent, using share type 7 and the description row as its
 * click target. After the base task ends with onError, onShareSucceeded reports onPrepared to the
 * ShareListener and then calls onShareFailed, which reports onLaunched when the network is
 * connected and otherwise shows an anchored toast. share validates the content and presents a
 * FacebookDialog share dialog that a UiLifecycleHelper tracks. The host must call setHostActivity,
 * then initFacebook, and then forward its lifecycle and activity results so that the helper exists
 * and stays in step.
 */
package cc.calmenix.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import com.facebook.FacebookException;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FacebookShare extends BaseShareComponent {
    private UiLifecycleHelper facebookHelper;
    private LinearLayout descriptionView;

    public FacebookShare(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.share_facebook, this);

        // Only the description row receives clicks, and they go to the base onClick.
        this.descriptionView = (LinearLayout) this.findViewById(R.id.description);
        this.descriptionView.setOnClickListener(this);
        this.setShareType(7);
    }

    @Override
    protected final void onShareSucceeded() {
        // Relies on setOnShareListener having run; if the weak listener has been cleared, the flow
        // ends here silently.
        ShareListener listener = this.listener.get();
        if (listener != null) {
            listener.onPrepared(this.shareType);
            this.onShareFailed();
        }
    }

    // Forwards activity results to the Facebook helper
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareListener listener = this.listener.get();
        if (listener != null) {
            // A new FacebookShareCallback per result hands the outcome to the current listener;
            // with no listener, the result never reaches the helper.
            this.facebookHelper.onActivityResult(requestCode, resultCode, data, new FacebookShareCallback(this, listener));
        }
    }

    public final void initFacebook(Bundle savedInstanceState) {
        try {
            // Uses hostActivity, so setHostActivity must run first. Each signing certificate of
            // this app is hashed with SHA and Base64-encoded; a lookup or digest failure is logged
            // and does not stop the helper from being created.
            PackageInfo info = this.hostActivity.getPackageManager().getPackageInfo(AppUtils.getPackageName(this.hostActivity), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                new StringBuilder("KeyHash:").append(Base64.encodeToString(md.digest(), 0));
                DebugLog.logInfo();
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            DebugLog.logError();
        }

        // initFacebook
        this.facebookHelper = new UiLifecycleHelper(this.hostActivity, null);
        // Restores pending dialog state from savedInstanceState; every lifecycle forward below
        // needs this helper to exist.
        this.facebookHelper.onCreate(savedInstanceState);
    }

    @Override
    public final void share(ShareContent share) {
        // This Method Cannot be Overrided
        DebugLog.logEntry();

        // Checking for right entity
        if (share.text == null) {
            // Checks run in the order text, title, url, and the first null throws before any
            // dialog is built; text becomes the post name and title its description.
            throw new IllegalArgumentException("No title for Facebook");
        }

        if (share.title == null) {
            throw new IllegalArgumentException("No description for Facebook");
        }

        if (share.url == null) {
            throw new IllegalArgumentException("No URL for Facebook");
        }

        // The dialog is used only if the installed Facebook app supports it; otherwise a long
        // toast anchored to this view says the app is too old.
        if (FacebookDialog.canPresentShareDialog(this.getContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog.ShareDialogBuilder dialog = new FacebookDialog.ShareDialogBuilder(this.hostActivity);
            dialog.setName(share.text);
            dialog.setDescription(share.title);
            dialog.setLink(share.url);
            // key is optional and supplies the picture.
            if (share.key != null) {
                dialog.setPicture(share.key);
            }
            try {
                // Tracking the presented call lets onActivityResult match the dialog's result
                // later; a FacebookException from building or presenting shows the not-installed
                // toast instead.
                this.facebookHelper.trackPendingDialogCall(dialog.build().present());
            } catch (FacebookException e) {
                Toast error_message = ToastHelper.makeAnchoredToast(this.hostActivity, R.string.facebook_share_not_install, Toast.LENGTH_LONG, this, 5);
                error_message.show();
            }
        } else {
            Toast error_message = ToastHelper.makeAnchoredToast(this.getContext(), R.string.facebook_too_old, Toast.LENGTH_LONG, this, 5);
            error_message.show();
        }
    }

    @Override
    public final void onShareFailed() {
        ShareListener share = this.listener.get();
        if (share != null) {
            // onLaunched is sent only with a network connection; offline, the user sees the
            // anchored error toast and the listener hears nothing.
            if (!NetworkStatus.isNetworkConnected(this.getContext())) {
                Toast error_message = ToastHelper.makeAnchoredToast(this.getContext(), R.string.vpn_error_tls_crypto, Toast.LENGTH_LONG, this, 5);
                error_message.show();
            } else {
                share.onLaunched(this.shareType);
            }
        }
    }

    /**
     * These forwards need initFacebook to have run, since facebookHelper is null until then.
     */
    public final void onSaveInstanceState(Bundle outState) {
        this.facebookHelper.onSaveInstanceState(outState);
    }

    public final void onResume() {
        this.facebookHelper.onResume();
    }

    public final void onPause() {
        this.facebookHelper.onPause();
    }

    public final void onDestroy() {
        this.facebookHelper.onDestroy();
    }
}
