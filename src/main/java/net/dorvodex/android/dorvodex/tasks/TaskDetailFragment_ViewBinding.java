/*
 * Looks up the fragment's views inside a layout root and stores them in the TaskDetailFragment's
 * fields. Clicks on the share text, the share dialog frame and the three share-option rows all go
 * to the fragment's single onClick method. The constructor does all the binding in one pass.
 * unbind reverses it exactly once: it clears each fragment field, detaches each listener it
 * attached, and then lets the base class release its own bindings. After unbind the fragment's
 * bound fields are null, so the fragment must not touch them until a new binding is made.
 */
package net.dorvodex.android.dorvodex.tasks;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

public class TaskDetailFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Fragment being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private TaskDetailFragment target;

  /**
   * These are this class's own references to each view that got a click listener. unbind needs
   * them to remove the listeners, because it nulls the fragment's matching fields first.
   */
  private View tvShareView;
  private View flShareDialogView;
  private View shareDialogWechatLinearView;
  private View shareDialogWeiboLinearView;
  private View shareDialogCustomLinearView;

  @UiThread
  public TaskDetailFragment_ViewBinding(final TaskDetailFragment target, View source) {
    // The base binding runs first, so any views it binds are already set when this constructor
    // looks up its own.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup fails with an exception carrying the quoted description if the id is
    // missing from source or the view has the wrong type. A layout change that drops or retypes
    // one of these ids therefore breaks binding at once instead of leaving a null field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.task_detial_toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.task_tv_share, "field 'mTvShare' and method 'onClick'");
    target.mTvShare = Utils.castView(view, R.id.task_tv_share, "field 'mTvShare'", TextView.class);
    tvShareView = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled, then passes the view to onClick. onClick must tell the five clickable views apart
    // by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_share_dialog, "field 'mFlShareDialog' and method 'onClick'");
    target.mFlShareDialog = Utils.castView(view, R.id.fl_share_dialog, "field 'mFlShareDialog'", FrameLayout.class);
    flShareDialogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a plain View with no cast, so any view type at this id is accepted.
    target.mShareDialogView = Utils.findRequiredView(source, R.id.share_dialog_view, "field 'mShareDialogView'");
    target.mShareWechatIcon = Utils.findRequiredViewAsType(source, R.id.share_wechat, "field 'mShareWechatIcon'", TextView.class);
    target.mShareWeiboIcon = Utils.findRequiredViewAsType(source, R.id.share_weibo, "field 'mShareWeiboIcon'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_dialog_wechat_linear, "field 'mShareDialogWechatLinear' and method 'onClick'");
    target.mShareDialogWechatLinear = Utils.castView(view, R.id.share_dialog_wechat_linear, "field 'mShareDialogWechatLinear'", LinearLayout.class);
    shareDialogWechatLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_dialog_weibo_linear, "field 'mShareDialogWeiboLinear' and method 'onClick'");
    target.mShareDialogWeiboLinear = Utils.castView(view, R.id.share_dialog_weibo_linear, "field 'mShareDialogWeiboLinear'", LinearLayout.class);
    shareDialogWeiboLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTaskDescription = Utils.findRequiredViewAsType(source, R.id.npcoins_description, "field 'mTaskDescription'", TextView.class);
    target.mNoTaskIcon = Utils.findRequiredViewAsType(source, R.id.no_task_icon, "field 'mNoTaskIcon'", TextView.class);
    target.mNoTaskText = Utils.findRequiredViewAsType(source, R.id.no_task_text, "field 'mNoTaskText'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mNoTaskListContainer = Utils.findRequiredViewAsType(source, R.id.no_task_list_container, "field 'mNoTaskListContainer'", LinearLayout.class);
    target.mTaskDetialRecyclerview = Utils.findRequiredViewAsType(source, R.id.task_detial_recyclerview, "field 'mTaskDetialRecyclerview'", RecyclerView.class);
    target.mShareCustomIcon = Utils.findRequiredViewAsType(source, R.id.share_custom, "field 'mShareCustomIcon'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_dialog_custom_linear, "field 'mShareDialogCustomLinear' and method 'onClick'");
    target.mShareDialogCustomLinear = Utils.castView(view, R.id.share_dialog_custom_linear, "field 'mShareDialogCustomLinear'", LinearLayout.class);
    shareDialogCustomLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLoadingAd = Utils.findRequiredViewAsType(source, R.id.loading_Ad, "field 'mLoadingAd'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared before any other work, so the null
    // check rejects a second call.
    TaskDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTvShare = null;
    target.mFlShareDialog = null;
    target.mShareDialogView = null;
    target.mShareWechatIcon = null;
    target.mShareWeiboIcon = null;
    target.mShareDialogWechatLinear = null;
    target.mShareDialogWeiboLinear = null;
    target.mTaskDescription = null;
    target.mNoTaskIcon = null;
    target.mNoTaskText = null;
    target.mSwipeRefreshLayout = null;
    target.mNoTaskListContainer = null;
    target.mTaskDetialRecyclerview = null;
    target.mShareCustomIcon = null;
    target.mShareDialogCustomLinear = null;
    target.mLoadingAd = null;

    // Removing the listeners stops these views from holding the anonymous listeners, each of which
    // captures the fragment.
    tvShareView.setOnClickListener(null);
    tvShareView = null;
    flShareDialogView.setOnClickListener(null);
    flShareDialogView = null;
    shareDialogWechatLinearView.setOnClickListener(null);
    shareDialogWechatLinearView = null;
    shareDialogWeiboLinearView.setOnClickListener(null);
    shareDialogWeiboLinearView = null;
    shareDialogCustomLinearView.setOnClickListener(null);
    shareDialogCustomLinearView = null;

    // The base class is released last, after this class's own fields and listeners.
    super.unbind();
  }
}
