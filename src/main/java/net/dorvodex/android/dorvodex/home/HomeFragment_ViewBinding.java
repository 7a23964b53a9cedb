/*
 * Binds the views of HomeFragment's inflated layout to the fragment's fields in the ButterKnife
 * style, and clears them again on unbind. The constructor lets the base binding run first, then
 * looks up each view by id and casts it to the field's declared type. unbind reverses this by
 * nulling the same fields before it hands off to the base class.
 */
package net.dorvodex.android.dorvodex.home;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

public class HomeFragment_ViewBinding extends BaseFragment_ViewBinding {

    /**
     * target stays set while the bindings are live, and null marks them as already cleared.
     */
    private HomeFragment target;

    @UiThread
    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        // The base binding sets up the fields declared in the base fragment before this class
        // fills in the home-specific ones.
        super(target, source);
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has the
        // wrong type. The quoted field description is used in that error message, and each field
        // here must be assignable from this package.
        target.mClientServiceLogo = Utils.findRequiredViewAsType(source, R.id.home_client_service,
                "field 'mClientServiceLogo'", TextView.class);
        target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.status_textView,
                "field 'mStatusTextView'", TextView.class);
        target.mCoinsTextView = Utils.findRequiredViewAsType(source, R.id.coins_textView,
                "field 'mCoinsTextView'", TextView.class);
        target.mLeftDot = Utils.findRequiredViewAsType(source, R.id.np_coins_redDot,
                "field 'mLeftDot'", LinearLayout.class);
        target.mDataTextView = Utils.findRequiredViewAsType(source, R.id.data_textView,
                "field 'mDataTextView'", TextView.class);
        target.mRightDot = Utils.findRequiredViewAsType(source, R.id.data_quota_redDot,
                "field 'mRightDot'", LinearLayout.class);
        target.mDataFlowValue = Utils.findRequiredViewAsType(source, R.id.data_qouta_value,
                "field 'mDataFlowValue'", TextView.class);
        target.mAppBooster = Utils.findRequiredViewAsType(source, R.id.app_booster,
                "field 'mAppBooster'", RelativeLayout.class);
        target.mLeftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout,
                "field 'mLeftLayout'", LinearLayout.class);
        target.mRightLayout = Utils.findRequiredViewAsType(source, R.id.right_layout,
                "field 'mRightLayout'", LinearLayout.class);
        // The progress button is this package's own ProgressButton type, so the layout must
        // declare that class for the cast to succeed.
        target.mProgressButton = Utils.findRequiredViewAsType(source, R.id.progress_button,
                "field 'mProgressButton'", ProgressButton.class);
        target.mFlowMessage = Utils.findRequiredViewAsType(source, R.id.flow_message,
                "field 'mFlowMessage'", TextView.class);
        target.mMsgNotify = Utils.findRequiredViewAsType(source, R.id.msg_notify, "field " +
                "'mMsgNotify'", TextView.class);
        target.mNotifyIcon = Utils.findRequiredViewAsType(source, R.id.notify_icon, "field " +
                "'mNotifyIcon'", TextView.class);
        target.mHomeToolbar = Utils.findRequiredViewAsType(source, R.id.home_toolbar, "field " +
                "'mHomeToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // Calling unbind a second time fails fast instead of silently clearing fields that were
        // already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here, so the fragment no longer holds the
        // views after its view is destroyed.
        target.mClientServiceLogo = null;
        target.mStatusTextView = null;
        target.mCoinsTextView = null;
        target.mLeftDot = null;
        target.mDataTextView = null;
        target.mRightDot = null;
        target.mDataFlowValue = null;
        target.mAppBooster = null;
        target.mLeftLayout = null;
        target.mRightLayout = null;
        target.mProgressButton = null;
        target.mFlowMessage = null;
        target.mMsgNotify = null;
        target.mNotifyIcon = null;
        target.mHomeToolbar = null;

        // The base bindings are released last, after this class's own fields.
        super.unbind();
    }
}
