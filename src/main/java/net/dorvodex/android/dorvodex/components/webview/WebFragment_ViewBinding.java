package net.dorvodex.android.dorvodex.components.webview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

/**
 * Binds WebFragment's views by id and wires its click handler; unbind() releases them.
 */
public class WebFragment_ViewBinding implements Unbinder {
  private WebFragment target;

  /**
   * Kept so that unbind can remove the click listeners.
   */
  private View fabShareIconView;
  private View fabWxShareView;
  private View fabFriendShareView;
  private View fabWbShareView;
  private View fabQqSpaceShareView;

  @UiThread
  public WebFragment_ViewBinding(final WebFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.components_web_view, "field 'mWebView'", ObservableWebView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.components_web_toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.fab_share_icon, "field 'mFabShareIcon' and method 'onClick'");
    target.mFabShareIcon = Utils.castView(view, R.id.fab_share_icon, "field 'mFabShareIcon'", FloatingActionButton.class);
    fabShareIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_wx_share, "field 'mFabWxShare' and method 'onClick'");
    target.mFabWxShare = Utils.castView(view, R.id.fab_wx_share, "field 'mFabWxShare'", FloatingActionButton.class);
    fabWxShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_friend_share, "field 'mFabFriendShare' and method 'onClick'");
    target.mFabFriendShare = Utils.castView(view, R.id.fab_friend_share, "field 'mFabFriendShare'", FloatingActionButton.class);
    fabFriendShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_wb_share, "field 'mFabWbShare' and method 'onClick'");
    target.mFabWbShare = Utils.castView(view, R.id.fab_wb_share, "field 'mFabWbShare'", FloatingActionButton.class);
    fabWbShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_qq_space_share, "field 'mFabQqSpaceShare' and method 'onClick'");
    target.mFabQqSpaceShare = Utils.castView(view, R.id.fab_qq_space_share, "field 'mFabQqSpaceShare'", FloatingActionButton.class);
    fabQqSpaceShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mComponentsWebProgress = Utils.findRequiredViewAsType(source, R.id.components_web_progress, "field 'mComponentsWebProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mToolbar = null;
    target.mFabShareIcon = null;
    target.mFabWxShare = null;
    target.mFabFriendShare = null;
    target.mFabWbShare = null;
    target.mFabQqSpaceShare = null;
    target.mComponentsWebProgress = null;

    fabShareIconView.setOnClickListener(null);
    fabShareIconView = null;
    fabWxShareView.setOnClickListener(null);
    fabWxShareView = null;
    fabFriendShareView.setOnClickListener(null);
    fabFriendShareView = null;
    fabWbShareView.setOnClickListener(null);
    fabWbShareView = null;
    fabQqSpaceShareView.setOnClickListener(null);
    fabQqSpaceShareView = null;
  }
}
