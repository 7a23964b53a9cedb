/*
 * ButterKnife binding for SplashWebViewFragment: the constructor finds the web view, progress bar
 * and toolbar by id in the inflated view and assigns them to the fragment, failing if any is
 * missing or of the wrong type. unbind nulls all three fields.
 */
package net.dorvodex.android.dorvodex.splash;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

public class SplashWebViewFragment_ViewBinding implements Unbinder {
  private SplashWebViewFragment target;

  @UiThread
  public SplashWebViewFragment_ViewBinding(SplashWebViewFragment target, View source) {
    this.target = target;

    target.mSplashWebView = Utils.findRequiredViewAsType(source, R.id.splash_wb_view, "field 'mSplashWebView'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, com.google.android.gms.R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.splash_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashWebViewFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSplashWebView = null;
    target.mProgressBar = null;
    target.mToolbar = null;
  }
}
