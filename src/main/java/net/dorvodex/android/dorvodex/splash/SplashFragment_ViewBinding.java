package net.dorvodex.android.dorvodex.splash;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

/**
 * Binds SplashFragment's views by id and wires its click handler; unbind() releases them.
 */
public class SplashFragment_ViewBinding implements Unbinder {
  private SplashFragment target;

  /**
   * Kept so that unbind can remove the click listeners.
   */
  private View adImageView;
  private View flTvCountView;

  @UiThread
  public SplashFragment_ViewBinding(final SplashFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    view = Utils.findRequiredView(source, R.id.ad_image, "field 'mImageView' and method 'onClick'");
    target.mImageView = Utils.castView(view, R.id.ad_image, "field 'mImageView'", ImageView.class);
    adImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_tv_count, "field 'mFlTvCount' and method 'onClick'");
    target.mFlTvCount = Utils.castView(view, R.id.fl_tv_count, "field 'mFlTvCount'", FrameLayout.class);
    flTvCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
    target.mLlTvCount = Utils.findRequiredViewAsType(source, R.id.ll_tv_count, "field 'mLlTvCount'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mFlTvCount = null;
    target.mTvCount = null;
    target.mLlTvCount = null;

    adImageView.setOnClickListener(null);
    adImageView = null;
    flTvCountView.setOnClickListener(null);
    flTvCountView = null;
  }
}
