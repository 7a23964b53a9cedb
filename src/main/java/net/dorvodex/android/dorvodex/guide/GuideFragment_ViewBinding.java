/*
 * ButterKnife view binding for GuideFragment: the constructor finds four required views in the
 * inflated layout, assigns them to the fragment's fields and routes clicks on the start button to
 * GuideFragment.onClick. unbind nulls those fields and removes the click listener, and a second
 * call throws.
 */
package net.dorvodex.android.dorvodex.guide;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

public class GuideFragment_ViewBinding implements Unbinder {
  private GuideFragment target;

  /**
   * Kept so unbind can remove the button's click listener after the fragment's own field is
   * cleared.
   */
  private View btStartEnterView;

  @UiThread
  public GuideFragment_ViewBinding(final GuideFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type, naming the
    // field in the message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_show, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.bt_startEnter, "field 'mBtStartEnter' and method 'onClick'");
    target.mBtStartEnter = Utils.castView(view, R.id.bt_startEnter, "field 'mBtStartEnter'", Button.class);
    btStartEnterView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so the start button
    // cannot launch HomeActivity twice at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.mIvPoint = Utils.findRequiredViewAsType(source, R.id.iv_point, "field 'mIvPoint'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later unbind call hits the check above.
    this.target = null;

    target.mViewPager = null;
    target.mBtStartEnter = null;
    target.container = null;
    target.mIvPoint = null;

    // Removes the listener so the button no longer holds a reference back to the fragment.
    btStartEnterView.setOnClickListener(null);
    btStartEnterView = null;
  }
}
