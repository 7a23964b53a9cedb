/*
 * Base for the share buttons: a LinearLayout that, when clicked, runs an AutoAccountTask and
 * receives its WalletCallback events. A click clears canShare and executes the task, and onError
 * and onClose build a fresh task and set canShare again, so each click cycle runs one task. Events
 * go on to the WalletCallback held weakly through setCallback, and onError also calls the
 * onShareSucceeded hook, which subclasses override to start their own share flow. setCallback must
 * run before the first click, because the constructor leaves the task null.
 */
package cc.calmenix.ui.share;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cc.calmenix.network.common.FirewallSecurity;
import cc.calmenix.pay.AutoAccountTask;
import cc.calmenix.pay.WalletCallback;
import cc.calmenix.util.DebugLog;

import java.lang.ref.WeakReference;

public class BaseShareComponent extends LinearLayout implements View.OnClickListener, WalletCallback{
    protected int shareType;
    protected Activity hostActivity;

    /**
     * Held weakly, so this view does not keep the caller alive; while it is null, no events are
     * forwarded.
     */
    private WeakReference<WalletCallback> callbackRef = null;
    /**
     * Gates onClick: it is false from the moment a task starts until onError or onClose resets it,
     * so repeated taps do not execute the task again.
     */
    private Boolean canShare = true;

    private AutoAccountTask shareTask = null;

    // Listener
    protected WeakReference<ShareListener> listener;

    public BaseShareComponent(Context context, AttributeSet attrs){
        super(context, attrs);
        this.shareTask = null;
    }

    protected void onShareSucceeded() {}

    protected final void setShareType(final int shareType) {
        this.shareType = shareType;
    }

    /**
     * Builds the task before storing the callback; calling this again replaces both.
     */
    public final void setCallback(final WalletCallback callback) {
        this.createShareTask();
        this.callbackRef = new WeakReference<WalletCallback>(callback);
    }

    /**
     * Gives onClick a new task with this component as its listener; onError and onClose call this
     * before setting canShare again.
     */
    private void createShareTask() {
        if (this.shareTask != null) {
            this.shareTask = null;
        }
        this.shareTask = new AutoAccountTask(this.getContext());
        this.shareTask.setListener(this);
    }

    public void share(ShareContent share) {}

    public void onShareFailed() {}

    // WalletCallback Listener
    @Override
    public final void onReady() {
        if (this.callbackRef != null) {
            WalletCallback listener = this.callbackRef.get();
            if (listener != null) {
                listener.onReady();
            }
        }
    }

    @Override
    public final void onError() {
        DebugLog.logCallback();
        this.createShareTask();
        this.canShare = true;
        // The task and canShare are reset in every case, but forwarding and the onShareSucceeded
        // hook are skipped when isSimulator reports true or no callback was set.
        if (!FirewallSecurity.isSimulator(this.getContext()) && this.callbackRef != null) {
            WalletCallback listener = this.callbackRef.get();
            if (listener != null) {
                listener.onError();
            }
            this.onShareSucceeded();
        }
    }

    @Override
    public final void onClose() {
        DebugLog.logCallback();
        // Unlike onError, nothing is reset here unless setCallback has run.
        if (this.callbackRef != null) {
            this.createShareTask();
            this.canShare = true;
            if (!FirewallSecurity.isSimulator(this.getContext())) {
                WalletCallback callback = this.callbackRef.get();
                if (callback != null) {
                    callback.onClose();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (this.canShare) {
            this.canShare = false;
            // Without setCallback the task is still null here, so the click fails at once.
            if (this.shareTask == null) {
                throw new NullPointerException("Empty task!!!!");
            }
            this.shareTask.execute();
        }
    }

    public void setHostActivity(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    public void setOnShareListener(ShareListener share) {
        this.listener = new WeakReference<ShareListener>(share);
    }
}
