/*
 * Looks up the message center fragment's sixteen views in the inflated layout, assigns them to its
 * fields, and clears them again on unbind. The constructor runs the parent binding first and then
 * fills the fragment's own fields. Unbind does the reverse: it nulls this class's fields before
 * handing off to the parent. Construction and unbind must be paired, because calling unbind on an
 * already cleared binding throws.
 */
package net.dorvodex.android.dorvodex.messagecenter;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

/**
 * Binds the fragment's three message sections: scenes, activity and system. Each section has a
 * type label, a count label, a bottom row and a frame layout. The binding also covers the top
 * area, the toolbar and the root layout.
 */
public class MessageCenterFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set only between construction and unbind; a null value afterwards marks the binding as
   * cleared.
   */
  private MessageCenterFragment target;

  @UiThread
  public MessageCenterFragment_ViewBinding(MessageCenterFragment target, View source) {
    // The parent binding fills the fields declared in the base fragment before this class fills
    // its own.
    super(target, source);
    this.target = target;

    // Each lookup requires the id to exist with the given view class. The quoted field name is
    // used in the error raised when the id is missing or the view has another type.
    target.mTopView = Utils.findRequiredViewAsType(source, R.id.top_view, "field 'mTopView'", FrameLayout.class);
    target.mScenesMsgType = Utils.findRequiredViewAsType(source, R.id.scenes_msg_type, "field 'mScenesMsgType'", TextView.class);
    target.mScenesMsgNumSize = Utils.findRequiredViewAsType(source, R.id.scenes_msg_num_size, "field 'mScenesMsgNumSize'", TextView.class);
    target.mScenesBottomLinear = Utils.findRequiredViewAsType(source, R.id.scenes_bottom_linear, "field 'mScenesBottomLinear'", LinearLayout.class);
    target.mFrameLayoutScenes = Utils.findRequiredViewAsType(source, R.id.frame_layout_scenes, "field 'mFrameLayoutScenes'", FrameLayout.class);
    target.mActivityMsgType = Utils.findRequiredViewAsType(source, R.id.activity_msg_type, "field 'mActivityMsgType'", TextView.class);
    target.mActivityMsgNumSize = Utils.findRequiredViewAsType(source, R.id.activity_msg_num_size, "field 'mActivityMsgNumSize'", TextView.class);
    target.mActivityBottomLinear = Utils.findRequiredViewAsType(source, R.id.activity_bottom_linear, "field 'mActivityBottomLinear'", LinearLayout.class);
    target.mFrameLayoutActivity = Utils.findRequiredViewAsType(source, R.id.frame_layout_activity, "field 'mFrameLayoutActivity'", FrameLayout.class);
    target.mSystemMsgType = Utils.findRequiredViewAsType(source, R.id.system_msg_type, "field 'mSystemMsgType'", TextView.class);
    target.mSystemMsgNumSize = Utils.findRequiredViewAsType(source, R.id.system_msg_num_size, "field 'mSystemMsgNumSize'", TextView.class);
    target.mSystemBottomLinear = Utils.findRequiredViewAsType(source, R.id.system_bottom_linear, "field 'mSystemBottomLinear'", LinearLayout.class);
    target.mFrameLayoutSystem = Utils.findRequiredViewAsType(source, R.id.frame_layout_system, "field 'mFrameLayoutSystem'", FrameLayout.class);
    target.mTopRootView = Utils.findRequiredViewAsType(source, R.id.top_root_view, "field 'mTopRootView'", FrameLayout.class);
    target.mMsgCenterToolBar = Utils.findRequiredViewAsType(source, R.id.msg_center_toolBar, "field 'mMsgCenterToolBar'", Toolbar.class);
    target.mMsgCenterLayoutRoot = Utils.findRequiredViewAsType(source, R.id.msg_center_layout_root, "field 'mMsgCenterLayoutRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MessageCenterFragment target = this.target;
    // A second unbind fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call trips the guard above.
    this.target = null;

    target.mTopView = null;
    target.mScenesMsgType = null;
    target.mScenesMsgNumSize = null;
    target.mScenesBottomLinear = null;
    target.mFrameLayoutScenes = null;
    target.mActivityMsgType = null;
    target.mActivityMsgNumSize = null;
    target.mActivityBottomLinear = null;
    target.mFrameLayoutActivity = null;
    target.mSystemMsgType = null;
    target.mSystemMsgNumSize = null;
    target.mSystemBottomLinear = null;
    target.mFrameLayoutSystem = null;
    target.mTopRootView = null;
    target.mMsgCenterToolBar = null;
    target.mMsgCenterLayoutRoot = null;

    // Parent fields are released last, mirroring the constructor's order.
    super.unbind();
  }
}
